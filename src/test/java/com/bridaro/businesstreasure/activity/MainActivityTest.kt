/*
 * On a first launch MainActivity must show three tabs titled 好友名片, 我的名片 and 我的, plus a privacy
 * dialog whose agree button dismisses it and records consent, so that a second launch shows no
 * dialog.
 */
package com.bridaro.businesstreasure.activity

import android.view.View
import android.widget.TextView
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.utils.PrefUtils
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {
    @Test
    fun firstStartShowsThreeTabsAndThePrivacyDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Titles are read from the TextView R.id.content inside each tab's custom view, so a tab
        // built without a custom view fails here with a null-pointer error rather than an
        // assertion.
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.content).text }
        assertEquals(listOf("好友名片", "我的名片", "我的"), titles)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(PrefUtils.getBoolean("PRIVACY_KEY", false))
        // Built only for its side effect: with PRIVACY_KEY now true, this second MainActivity must
        // not add a dialog, so the shown-dialog list still holds just the first one.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
