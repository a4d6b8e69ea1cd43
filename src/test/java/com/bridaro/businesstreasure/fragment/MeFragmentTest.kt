/*
 * Tests the Me tab logged out and logged in, including a membership bought through the API.
 * openMe, also used by other tests, launches MainActivity, jumps to tab 2 and waits for a resumed
 * MeFragment. It returns the controller, so callers can pause and resume it, along with the
 * fragment's view. text reads a TextView by id as a String.
 */
package com.bridaro.businesstreasure.fragment

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.MainActivity
import com.bridaro.businesstreasure.bean.LoginResp
import com.bridaro.businesstreasure.net.ServiceAPI
import com.bridaro.businesstreasure.utils.PrefUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Date

/** Opens MainActivity on the Me tab; answers its controller and MeFragment's view. */
fun AppTest.openMe(): Pair<ActivityController<MainActivity>, View> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    // false skips the smooth scroll, so the page change is not left waiting on an animation.
    main.get().findViewById<ViewPager2>(R.id.viewpage).setCurrentItem(2, false)
    var me: View? = null
    // ViewPager2 keeps pages other than the current one below the resumed state, so the resumed
    // MeFragment is the one on screen.
    waitFor("Me tab") { me = main.get().supportFragmentManager.fragments.find { it is MeFragment && it.isResumed }?.view; me != null }
    return main to me!!
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

class MeFragmentTest : AppTest() {
    @Test
    fun loggedOutShowsLoginAndEachEntryOpensItsScreen() {
        val (main, me) = openMe()
        assertEquals(listOf("未登录", "登录/注册"), listOf(me.text(R.id.tv_phone), me.text(R.id.tv_login)))
        // When logged out the member button is INVISIBLE, not GONE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.tv_login, R.id.tv_member).map { me.findViewById<View>(it).visibility })
        mapOf(
            R.id.ll_connect to "ConnectActivity", R.id.ll_policy_user to "WebViewActivity http://app.example/policy/user_policy.html",
            R.id.ll_policy_privacy to "WebViewActivity http://app.example/policy/privacy_policy.html", R.id.ll_setting to "SettingActivity",
            R.id.tv_member to "MemberCenterActivity", R.id.tv_login to "LoginActivity", R.id.ll_collect to "CollectionActivity"
        ).forEach { (id, screen) ->
            me.findViewById<View>(id).performClick()
            val started = shadowOf(main.get()).nextStartedActivity
            // Builds the simple class name plus any h5Url; trim drops the trailing space when
            // there is none, so SettingActivity compares as "SettingActivity".
            assertEquals(screen, "${started.component!!.className.substringAfterLast('.')} ${started.getStringExtra("h5Url") ?: ""}".trim())
        }
    }

    @Test
    fun loggedInShowsTheServersProfileThenTheMembership() {
        val phone = newPhone()
        // Logging in with a fresh phone gives a new user, whose returned uuid the Me tab shows
        // after ID：.
        val uuid = login(phone)
        val (main, me) = openMe()
        waitFor("profile") { me.text(R.id.tv_phone) == phone }
        // A user who never paid sees the generic member texts and the 开通会员 button.
        assertEquals(listOf("ID：$uuid", "开通会员无限看", "精彩案例·创业故事·无限更新", "开通会员"),
            listOf(R.id.tv_id, R.id.member_level, R.id.member_content, R.id.tv_member).map(me::text))
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tv_member).visibility)
        // Signs a yearly order (goodsType 3) through the API and has the server mark it paid,
        // without going through the pay screen.
        runBlocking { ServiceAPI.apiService.paySignAsync(mapOf("uuid" to uuid, "goodsType" to "3")).await() }
        // orderNumbers lists this user's orders newest first; here there is just the one.
        server.markPaid(server.orderNumbers(uuid)[0])
        // Pausing and resuming MainActivity makes the Me tab load the profile again and show the
        // membership.
        main.pause().resume()
        waitFor("member") { me.text(R.id.tv_member) == "续费" }
        // The expected expiry is 365 days of 86,400,000 ms each from now, in the yyyy-MM-dd form
        // the tab shows.
        val till = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 365 * 86_400_000L))
        assertEquals(listOf("年度会员", "有效期至：$till"), listOf(R.id.member_level, R.id.member_content).map(me::text))
        // The refreshed profile is also saved as JSON under user_info, with isSvip set and the
        // same expiry date.
        val stored = JSON.parseObject(PrefUtils.getString("user_info", ""), LoginResp::class.java)
        assertTrue(stored.isSvip && stored.expireDate == till)
    }
}
