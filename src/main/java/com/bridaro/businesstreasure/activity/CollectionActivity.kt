package com.bridaro.businesstreasure.activity

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.adapter.TabPageAdapterBase
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.fragment.CollectionCaseItemFragment
import com.bridaro.businesstreasure.fragment.CollectionStoryItemFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * 我的收藏: the collected cases and stories.
 */
class CollectionActivity : BaseActivity() {
    override fun initView() = R.layout.activity_collection

    override fun setupViews() {
        findViewById<AppCompatTextView>(R.id.tv_title_left).text = "我的收藏"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        val pager = findViewById<ViewPager2>(R.id.vp_page)
        pager.adapter = TabPageAdapterBase(this, listOf(CollectionCaseItemFragment(), CollectionStoryItemFragment()))
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_layout), pager) { tab, position ->
            tab.text = if (position == 0) "案例" else "故事"
        }.attach()
    }
}
