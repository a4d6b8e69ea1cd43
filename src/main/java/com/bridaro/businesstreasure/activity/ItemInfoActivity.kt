package com.bridaro.businesstreasure.activity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.PictureTypeItemRes
import com.bridaro.businesstreasure.bean.StoryTypeItemRes
import com.bridaro.businesstreasure.utils.extensions.addPictureLabel
import com.bridaro.businesstreasure.utils.extensions.setContent

/**
 * The details of a case or a story passed as the "item" extra.
 */
abstract class ItemInfoActivity(private val title: String) : BaseActivity() {
    override fun initView() = R.layout.activity_item_info

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_title_left).text = title
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    protected fun show(name: String?, content: String?, labels: String?, collectCount: Int?) {
        findViewById<TextView>(R.id.tv_name).setContent(name)
        findViewById<TextView>(R.id.tv_content).setContent(content)
        val labelLayout = findViewById<LinearLayout>(R.id.ll_label)
        labels?.split(",")?.filter { it.isNotEmpty() }?.forEach { labelLayout.addPictureLabel(it) }
        findViewById<TextView>(R.id.tv_star).text = "${collectCount ?: 0}收藏"
    }
}

class CaseInfoActivity : ItemInfoActivity("案例详情") {
    override fun loadData() {
        val item = intent.getSerializableExtra("item") as? PictureTypeItemRes ?: return
        show(item.imgName, null, item.classify, item.collectCount)
    }
}

class StoryInfoActivity : ItemInfoActivity("故事详情") {
    override fun loadData() {
        val item = intent.getSerializableExtra("item") as? StoryTypeItemRes ?: return
        show(item.title, item.content, item.label, item.collectCount)
    }
}
