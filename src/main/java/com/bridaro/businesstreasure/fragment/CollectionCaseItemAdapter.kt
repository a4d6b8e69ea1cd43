/*
 * Binds collected picture items to case_item rows in the same way as the plain picture list: name,
 * classify labels, collect count and star state. A star tap flips isCollect in place, redraws the
 * row and calls setCollect on the owning CollectionCaseItemFragment. A row tap opens the case
 * detail screen.
 */
package com.bridaro.businesstreasure.fragment

import android.widget.LinearLayout
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.startCaseInfoActivity
import com.bridaro.businesstreasure.adapter.RecyclerViewAdapter
import com.bridaro.businesstreasure.bean.PictureTypeItemRes
import com.bridaro.businesstreasure.utils.extensions.addPictureLabel

/**
 * 相册项目
 */
class CollectionCaseItemAdapter(
    private val owner: CollectionCaseItemFragment,
    list: ArrayList<PictureTypeItemRes>
) :
    RecyclerViewAdapter<PictureTypeItemRes>(list) {

    override fun getLayoutId(viewType: Int): Int = R.layout.case_item

    override fun convert(holder: VH, data: PictureTypeItemRes, position: Int) {
        holder.setText(R.id.tv_view, data.imgName)
        val label = holder.getView<LinearLayout>(com.PouYY.CaeRU.R.id.ll_label)
        // Recycled rows may still hold the labels of an earlier item, so the labels are cleared
        // before this item's are added.
        label.removeAllViews()
        if (!data.classify.isNullOrEmpty()) {
            val labelList = data.classify?.split(",")
            labelList?.forEach {
                label.addPictureLabel(it)
            }
        }
        // A null collectCount is shown as 0.
        if (data.collectCount != null) {
            holder.setText(com.PouYY.CaeRU.R.id.tv_star, "${data.collectCount}收藏")
        } else {
            holder.setText(com.PouYY.CaeRU.R.id.tv_star, "0收藏")
        }
        if (data.isCollect == 1) {
            holder.setImageView(com.PouYY.CaeRU.R.id.iv_star,R.mipmap.icon_star_y)
        } else {
            holder.setImageView(com.PouYY.CaeRU.R.id.iv_star, R.mipmap.icon_star_n)
        }

        holder.setOnClickListener(com.PouYY.CaeRU.R.id.iv_star) {
            if (data.isCollect == 1) {
                data.isCollect = 0
            } else {
                data.isCollect = 1
            }
            notifyItemChanged(position)
            // The id is sent when present; otherwise pictureId is sent. If both are null,
            // setCollect receives null.
            owner.setCollect(data.id?.toString() ?: data.pictureId?.toString(), data.isCollect?.toString())
        }

        holder.setOnClickListener(R.id.rl_item) {
            it.context.startCaseInfoActivity(data)
        }
    }
}
