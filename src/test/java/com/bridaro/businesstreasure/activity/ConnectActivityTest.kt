/*
 * Tests the contact screen's save and copy actions. Save first asks for the storage permission and
 * only writes after it is granted. Copy puts the shown e-mail on the clipboard. Each test gets a
 * fresh activity through the lazy property.
 */
package com.bridaro.businesstreasure.activity

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ClipboardManager
import android.os.Environment
import android.view.View
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.fragment.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ConnectActivityTest : AppTest() {
    private val activity by lazy { Robolectric.buildActivity(ConnectActivity::class.java).setup().get() }

    @Test
    fun saveAsksForPermissionThenWritesTheQrImage() {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "扮伴名片.png")
        val save = activity.findViewById<View>(R.id.tv_save)
        save.performClick()
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(file.exists())
        // No toast appears at all, because the save waits for the permission answer.
        assertNull(ShadowToast.getTextOfLatestToast())
        shadowOf(activity).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // A directory at the file's path makes the write fail, which brings up the failure toast.
        // Deleting it lets the next save succeed.
        file.mkdirs()
        save.performClick()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        file.delete()
        save.performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(file.isFile && file.length() > 0)
    }

    @Test
    fun copyPutsTheEmailOnTheClipboard() {
        activity.findViewById<View>(R.id.tv_save_email).performClick()
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals(activity.window.decorView.text(R.id.tv_email), clip)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
