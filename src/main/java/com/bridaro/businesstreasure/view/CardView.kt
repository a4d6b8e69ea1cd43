/*
 * Inflates a card layout into itself, and setData fills it from a CardInfoBean; setData may be
 * called again to redraw. Two string codes in the bean choose the look: background picks one of
 * nine images, and surface picks the gravity of the text block. A null bean draws background 1
 * with start gravity and empty fields.
 */
package com.bridaro.businesstreasure.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.utils.extensions.loadAvatarImageUrl
import com.bridaro.businesstreasure.utils.extensions.setContent

/**
 * A business card: its fields on background "1".."9", arranged by surface "1".."4".
 */
class CardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * The order matters: background code n uses index n - 1.
     */
    private val backgrounds = intArrayOf(
        R.mipmap.icon_card_bg1, R.mipmap.icon_card_bg2, R.mipmap.icon_card_bg3,
        R.mipmap.icon_card_bg4, R.mipmap.icon_card_bg5, R.mipmap.icon_card_bg6,
        R.mipmap.icon_card_bg7, R.mipmap.icon_card_bg8, R.mipmap.icon_card_bg9
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.view_card, this, true)
    }

    fun setData(card: CardInfoBean?) {
        // A missing or non-numeric code becomes 1, and other codes are clamped. For example, "12"
        // gives 9, "0" gives 1 and "abc" gives 1.
        val background = (card?.background?.toIntOrNull() ?: 1).coerceIn(1, backgrounds.size)
        findViewById<ImageView>(R.id.iv_card_bg).setImageResource(backgrounds[background - 1])
        findViewById<ImageView>(R.id.iv_avatar).loadAvatarImageUrl(card?.imgUrl)
        findViewById<TextView>(R.id.tv_name).setContent(card?.userName)
        findViewById<TextView>(R.id.tv_post).setContent(card?.postName)
        findViewById<TextView>(R.id.tv_phone).setContent(card?.phone)
        findViewById<TextView>(R.id.tv_email).setContent(card?.email)
        findViewById<TextView>(R.id.tv_company).setContent(card?.companyName)
        findViewById<TextView>(R.id.tv_wx).setContent(card?.wxName)
        // Any other surface, including "1" and null, aligns the block to the start.
        findViewById<LinearLayout>(R.id.ll_card).gravity = when (card?.surface) {
            "2" -> Gravity.END
            "3" -> Gravity.CENTER_HORIZONTAL
            "4" -> Gravity.BOTTOM or Gravity.START
            else -> Gravity.START
        }
    }
}
