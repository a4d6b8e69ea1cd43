package com.bridaro.businesstreasure.activity

import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.adapter.RecyclerViewAdapter

/**
 * The background grid: marks the activity's selectBg, and a tap moves the pager there.
 */
class BgImagesAdapter(private val activity: AddCardStep2Activity, images: MutableList<Int>) :
    RecyclerViewAdapter<Int>(images) {

    override fun getLayoutId(viewType: Int) = R.layout.item_bg_image

    override fun convert(holder: VH, data: Int, position: Int) {
        holder.setImageView(R.id.iv_bg, data)
        holder.setVisibility(R.id.iv_check, position == activity.selectBg)
        holder.setOnClickListener(R.id.iv_bg) {
            activity.findViewById<ViewPager2>(R.id.vp_card).currentItem = position
        }
    }
}
