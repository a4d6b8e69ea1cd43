/*
 * Builds a three-tab screen: a ViewPager2 filled by TabPageAdapter is linked to the tab layout,
 * and each tab gets an inflated custom view whose label and icon are picked by position. User
 * swiping on the pager is disabled, so pages change only through the tabs. During setup, a privacy
 * dialog opens unless the "PRIVACY_KEY" preference is true. The activity keeps the dialog
 * reference so it can dismiss it before showing another and when the activity is destroyed.
 */
package com.bridaro.businesstreasure.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.adapter.TabPageAdapter
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.dialog.PrivacyDialog
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.utils.extensions.getDrawable
import com.bridaro.businesstreasure.utils.extensions.inflate
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Tab labels are indexed by page position, so an adapter with more than three pages would make
    // tabs[position] throw.
    private val tabs = arrayOf("好友名片", "我的名片", "我的")

    override fun initView() = R.layout.activity_main

    override fun loadData() {

    }

    override fun setupViews() {
        setAdapter()
        // The default is false, so a missing key shows the dialog.
        if (!PrefUtils.getBoolean("PRIVACY_KEY", false))
            showPrivacyDialog()
    }

    private fun setAdapter() {
        viewpage.adapter = TabPageAdapter(this)
        viewpage.isUserInputEnabled = false
        viewpage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {})
        TabLayoutMediator(tabLayout, viewpage) { tab, position ->
            tabLayout.inflate(R.layout.tab_item).run {
                findViewById<TextView>(R.id.content).text = tabs[position]
                // Any position outside 0..2 keeps the layout's default icon.
                when (position) {
                    0 -> findViewById<ImageView>(R.id.iv_icon).setImageDrawable(getDrawable(R.drawable.select_tab_icon_friend))
                    1 -> findViewById<ImageView>(R.id.iv_icon).setImageDrawable(getDrawable(R.drawable.select_tab_icon_my))
                    2 -> findViewById<ImageView>(R.id.iv_icon).setImageDrawable(getDrawable(R.drawable.select_tab_icon_me))
                }
                tab.customView = this
            }
        }.attach()
    }

    private var privacyDialog: PrivacyDialog? = null

    // 显示隐私弹窗
    private fun showPrivacyDialog() {
        // 防止异常弹窗打开
        destroyPrivacyDialog()
        privacyDialog = PrivacyDialog(this)
        privacyDialog?.show()
    }

    // 防止弹窗未关闭引起的内存泄漏
    private fun destroyPrivacyDialog() {
        // The reference is cleared only while the dialog is showing; an already dismissed dialog
        // stays referenced until it is replaced.
        privacyDialog?.run {
            if (isShowing) {
                dismiss()
                privacyDialog = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyPrivacyDialog()
    }

}
