/*
 * Walks from the Me tab into settings. About shows version 1.1 and its two rows open the user and
 * privacy policy pages. Logging out finishes the settings screen, empties the stored login and
 * makes the Me tab show 未登录 once MainActivity resumes.
 */
package com.bridaro.businesstreasure.activity

import android.view.View
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.Constants
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.fragment.openMe
import com.bridaro.businesstreasure.fragment.text
import com.bridaro.businesstreasure.utils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingActivityTest : AppTest() {
    @Test
    fun settingsFromMeShowAboutAndLogOut() {
        login()
        val (main, me) = openMe()
        // Waits for the logged-in profile first, so the 未登录 checked at the end comes from the
        // logout and not from a load that had not yet run.
        waitFor("profile") { me.text(R.id.tv_phone).isNotEmpty() }
        me.findViewById<View>(R.id.ll_setting).performClick()
        val setting = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        setting.findViewById<View>(R.id.ll_about).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        assertEquals("1.1", about.window.decorView.text(R.id.tv_version))
        mapOf(R.id.ll_yhxy to Constants.POLICY_USER, R.id.ll_yszc to Constants.POLICY_PRIVACY).forEach { (id, url) ->
            about.findViewById<View>(id).performClick()
            assertEquals(url, shadowOf(about).nextStartedActivity.getStringExtra(Constants.H5_URL))
        }
        // MainActivity is paused around the logout, as it would be under the settings screen, and
        // the resume afterwards is what lets the Me tab pick up the cleared login.
        main.pause()
        setting.findViewById<View>(R.id.tv_logout).performClick()
        assertTrue(setting.isFinishing)
        // Both keys must exist and be empty: a removed key would give its default "-", so the sum
        // would read "-" or "--" instead of "".
        assertEquals("", PrefUtils.getString("token", "-") + PrefUtils.getString("user_info", "-"))
        main.resume()
        assertEquals("未登录", me.text(R.id.tv_phone))
    }
}
