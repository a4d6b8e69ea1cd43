package com.bridaro.businesstreasure.activity

import android.widget.TextView
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {
    @Test
    fun firstStartShowsThreeTabsAndThePrivacyDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.content).text }
        assertEquals(listOf("好友名片", "我的名片", "我的"), titles)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
