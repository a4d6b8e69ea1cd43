/*
 * Drives the login screen against the ApiServer. It covers requesting an SMS code, the order of
 * the input checks, a server refusal, a successful login that stores the session, and skipping the
 * screen when a token is already stored. The activity is created lazily on first use, so a test
 * can change preferences before the screen starts.
 */
package com.bridaro.businesstreasure.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.bean.request.SmsCodeReq
import com.bridaro.businesstreasure.utils.PrefUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginActivityTest : AppTest() {
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun tap(id: Int) {
        // Moves the paused clock on by a second and runs due tasks before each click, so taps are
        // at least 1000 ms apart, the default interval of setShakeClick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(id).performClick()
    }
    private fun opensMain() = assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

    @Test
    fun theSentCodeLogsIn() {
        val phone = newPhone()
        type(R.id.et_phone, phone)
        tap(R.id.btn_sms)
        // The button disables at once, before the server answers.
        assertFalse(activity.findViewById<View>(R.id.btn_sms).isEnabled)
        waitFor("code sent") { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        type(R.id.et_sms, server.lastCode(phone))
        tap(R.id.cb_agree)
        tap(R.id.tv_login)
        waitFor("login") { activity.isFinishing }
        // Checks the stored session: the token is set, and the user info contains this phone.
        assertTrue(PrefUtils.getString("token", "").isNotEmpty())
        assertTrue(PrefUtils.getString("user_info", "").contains(phone))
        opensMain()
    }

    /** A wrong phone starts nothing; a server refusal shows its message, not the success. */
    @Test
    fun smsCodeChecksThePhoneAndShowsARefusal() {
        // The second digit 2 is outside 3 to 9, so the local phone check fails and the button
        // stays enabled.
        type(R.id.et_phone, "12000000001")
        tap(R.id.btn_sms)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.btn_sms).isEnabled)
        val phone = newPhone()
        // A code was already requested for this phone, so the screen's request is a repeat, which
        // the server refuses.
        runBlocking { smsRequest(SmsCodeReq(phone)) }
        type(R.id.et_phone, phone)
        tap(R.id.btn_sms)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "发送过于频繁，请稍后再试" }
        // showedToast searches every toast shown, so the success text never appeared at any point.
        assertFalse(ShadowToast.showedToast("验证码发送成功"))
    }

    /** Each check wins over the later ones; a wrong code stores nothing. */
    @Test
    fun loginChecksInOrderAndRefusesAWrongCode() {
        // Each pair holds the toast the next login tap must show and the input that clears that
        // check. The checks are therefore reached one at a time, in this order.
        listOf<Pair<String, () -> Unit>>(
            "请输入正确的手机号" to { type(R.id.et_phone, newPhone()) },
            "请先获取验证码" to { tap(R.id.btn_sms); waitFor { ShadowToast.showedToast("验证码发送成功") } },
            "验证码不可为空" to { type(R.id.et_sms, "0") },
            "请勾选权益" to { tap(R.id.cb_agree) },
        ).forEach { (msg, next) ->
            tap(R.id.tv_login)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
            next()
        }
        tap(R.id.tv_login)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // The concatenation is empty only if neither key was stored.
        assertEquals("", PrefUtils.getString("token", "") + PrefUtils.getString("user_info", ""))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aStoredTokenGoesStraightToMain() {
        // Must be stored before the next line first touches the lazy activity.
        PrefUtils.putString("token", "t")
        assertTrue(activity.isFinishing)
        opensMain()
    }
}
