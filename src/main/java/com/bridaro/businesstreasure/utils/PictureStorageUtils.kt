/*
 * Saves a bitmap as a PNG in the shared Pictures directory, asks the media scanner to index it,
 * and reports success as a Boolean.
 */
package com.bridaro.businesstreasure.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object PictureStorageUtils {
    /**
     * Writes the bitmap as <name>.png into the public Pictures folder and tells the gallery.
     */
    @JvmStatic
    fun isSaveImage(context: Context, bitmap: Bitmap?, name: String): Boolean {
        bitmap ?: return false
        return try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // An existing directory is the usual case here. A directory that cannot be made shows
            // up as the IOException when the file is opened.
            dir.mkdirs()
            val file = File(dir, "$name.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The scan runs in the background, so true means the PNG was written, not that the
            // gallery already lists it.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
            true
        } catch (e: IOException) {
            false
        }
    }
}
