/*
 * Scales each page by its distance from the centre: position 0 gives 1.0, ±0.5 gives 0.925, and ±1
 * or beyond stays at 0.85.
 */
package com.bridaro.businesstreasure.utils

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Shrinks the pages beside the current one.
 */
class LoopTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 0.85f + 0.15f * (1 - abs(position).coerceAtMost(1f))
        page.scaleX = scale
        page.scaleY = scale
    }
}
