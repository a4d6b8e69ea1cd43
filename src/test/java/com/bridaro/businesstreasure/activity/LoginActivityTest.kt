package com.bridaro.businesstreasure.activity

import android.widget.EditText
import android.widget.TextView
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.utils.PrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {
    @Test
    fun theSentCodeLogsIn() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = newPhone()
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<TextView>(R.id.btn_sms).performClick()
        waitFor("code sent") { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        activity.findViewById<EditText>(R.id.et_sms).setText(server.lastCode(phone))
        activity.findViewById<TextView>(R.id.cb_agree).performClick()
        activity.findViewById<TextView>(R.id.tv_login).performClick()
        waitFor("login") { activity.isFinishing }
        assertTrue(PrefUtils.getString("token", "").isNotEmpty())
        assertTrue(PrefUtils.getString("user_info", "").contains(phone))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
