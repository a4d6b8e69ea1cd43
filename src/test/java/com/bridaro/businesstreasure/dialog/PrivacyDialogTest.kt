/*
 * Checks that declining the privacy dialog dismisses it, stores no consent and finishes every
 * activity open at the time, including a LoginActivity started before MainActivity.
 */
package com.bridaro.businesstreasure.dialog

import android.view.View
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.LoginActivity
import com.bridaro.businesstreasure.activity.MainActivity
import com.bridaro.businesstreasure.utils.PrefUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class PrivacyDialogTest : AppTest() {
    /** 不同意 finishes every open activity and stores no consent. */
    @Test
    fun disagreeClosesTheApp() {
        // Started before MainActivity so the test can see that declining also finishes an activity
        // other than the one showing the dialog.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_unagree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(login.isFinishing && main.isFinishing)
        // With false as the default, this holds whether the key was never written or written as
        // false.
        assertFalse(PrefUtils.getBoolean("PRIVACY_KEY", false))
    }
}
