/*
 * Binds each StoryTypeItemRes to a story_item row showing its title, content, comma-separated
 * picture labels, collect count and a star for its collect state. Tapping the star flips the
 * item's isCollect in place, redraws that row and passes the id and new state to the owning
 * StoryItemFragment. Tapping the row opens the story info screen for the item.
 */
package com.bridaro.businesstreasure.fragment

import android.widget.LinearLayout
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.startStoryInfoActivity
import com.bridaro.businesstreasure.adapter.RecyclerViewAdapter
import com.bridaro.businesstreasure.bean.StoryTypeItemRes
import com.bridaro.businesstreasure.utils.extensions.addPictureLabel

class StoryItemAdapter(private val fragment: StoryItemFragment, list: ArrayList<StoryTypeItemRes>):
    RecyclerViewAdapter<StoryTypeItemRes>(list) {
    override fun convert(holder: VH, data: StoryTypeItemRes, position: Int) {
        holder.setText(R.id.tv_view, data.title)
        holder.setText(com.PouYY.CaeRU.R.id.tv_content, data.content)
        val llLabel = holder.getView<LinearLayout>(com.PouYY.CaeRU.R.id.ll_label)
        // Rows are reused, so the previous item's labels are cleared first; without this they
        // would pile up.
        llLabel.removeAllViews()
        if (data.label.isNullOrEmpty().not()) {
            // For example, "a,b" adds two labels in that order.
            data.label?.split(",")?.forEach {
                llLabel.addPictureLabel(it)
            }
        }
        if (data.collectCount != null) {
            holder.setText(com.PouYY.CaeRU.R.id.tv_star, "${data.collectCount}收藏")
        } else {
            holder.setText(com.PouYY.CaeRU.R.id.tv_star, "0收藏")
        }
        // Only isCollect == 1 counts as collected; null, 0 or any other value shows the empty
        // star.
        if (data.isCollect == null || data.isCollect != 1) {// 未收藏
            holder.setImageView(com.PouYY.CaeRU.R.id.iv_star, R.mipmap.icon_star_n)
        } else {// 已收藏
            holder.setImageView(com.PouYY.CaeRU.R.id.iv_star, R.mipmap.icon_star_y)
        }
        holder.setOnClickListener(com.PouYY.CaeRU.R.id.iv_star) {// 收藏状态切换
            if (data.isCollect == null || data.isCollect != 1) {
                data.isCollect = 1
            } else {
                data.isCollect = 0
            }
            // Rebinding the row makes the star icon show the flipped value.
            notifyItemChanged(position)
            // Both values are sent as strings; a null id or state is passed as null.
            fragment.setCollect(data.id?.toString(), data.isCollect?.toString())
        }
        holder.setOnClickListener(R.id.rl_item) {
            it.context.startStoryInfoActivity(data)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.story_item
    }
}
