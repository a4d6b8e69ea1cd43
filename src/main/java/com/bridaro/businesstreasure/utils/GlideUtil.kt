/*
 * Loads an image into a view with Glide, cropped to a circle.
 */
package com.bridaro.businesstreasure.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtil {
    /**
     * Shows a resource id or an image URL cropped to a circle.
     */
    fun setCircleImage(context: Context?, image: Any?, imageView: ImageView) {
        // With a null context no request is made and the view keeps whatever it showed.
        context ?: return
        Glide.with(context).load(image).apply(RequestOptions.circleCropTransform()).into(imageView)
    }
}
