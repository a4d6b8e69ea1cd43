package com.bridaro.businesstreasure.fragment

import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.adapter.TabPageAdapterBase
import com.bridaro.businesstreasure.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * 案例 and 故事 pages.
 */
class CaseFragment : BaseFragment() {
    override fun initView() = R.layout.fragment_case

    override fun setupViews() {
        val pager = requireView().findViewById<ViewPager2>(R.id.vp_page)
        pager.adapter = TabPageAdapterBase(mactivity, listOf(CaseItemFragment(), StoryItemFragment()))
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tab_layout), pager) { tab, position ->
            tab.text = if (position == 0) "案例" else "故事"
        }.attach()
    }
}
