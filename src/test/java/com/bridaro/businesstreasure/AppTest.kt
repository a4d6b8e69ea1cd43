/*
 * Base class for the app's Robolectric tests. Every test points the app's host setting at one
 * shared ApiServer. Helpers log a new user in, save a card and pump the main looper. In PAUSED
 * mode, main-thread work the app posts only runs when a test idles the looper. waitFor does that
 * while requests finish on IO threads.
 */
package com.bridaro.businesstreasure

import android.os.Looper
import apiserver.ApiServer
import com.alibaba.fastjson.JSON
import com.bridaro.businesstreasure.activity.loginRequest
import com.bridaro.businesstreasure.activity.smsRequest
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.bean.request.LoginReq
import com.bridaro.businesstreasure.bean.request.SmsCodeReq
import com.bridaro.businesstreasure.net.ServiceAPI
import com.bridaro.businesstreasure.utils.PrefUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * Every test runs the app against the API stand-in, started once and named by the "host" setting.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    companion object {
        /**
         * Started once in the companion object, so all test classes share one server and its data.
         */
        val server = ApiServer().apply { start() }
        private var phones = 0
    }

    /**
     * A JVM-wide counter keeps numbers unique: the first call gives "13900000001", which passes
     * RegexUtils.isTel, and no earlier request for that phone exists on the shared server.
     */
    fun newPhone() = "139%08d".format(++phones)

    /**
     * Logs a new user in through the app's own requests and stores the session as LoginActivity does.
     */
    fun login(phone: String = newPhone()): String = runBlocking {
        smsRequest(SmsCodeReq(phone))
        // Uses the code the server recorded for this phone. Each call creates a fresh user, so
        // calling login twice switches the session to a second user.
        val user = loginRequest(LoginReq(phone, server.lastCode(phone), "shengyb")).data!!
        PrefUtils.putString(Constants.TOKEN_KEY, user.uuid)
        PrefUtils.putString(Constants.USER_INFO_KEY, JSON.toJSONString(user))
        user.uuid!!
    }

    /**
     * Saves a card of the logged-in user on the server and answers it as the server lists it.
     */
    fun saveCard(name: String): CardInfoBean = runBlocking {
        val card = CardInfoBean().apply { userName = name; postName = "经理"; phone = "13900000000"; imgUrl = "a.png" }
        // Needs a prior login, because the card is tied to the stored token.
        card.uuid = ServiceAPI.token
        ServiceAPI.apiService.appSaveOrUpdateAsync(card.toMap()).await()
        ServiceAPI.apiService.myCardListAsync(ServiceAPI.token).await().data!!.last()
    }

    @Before
    fun pointAtServer() {
        // ServiceAPI compares the host on every read and rebuilds itself, so the app's requests
        // reach this server.
        PrefUtils.putString(Constants.SERVER_HOST_KEY, server.host())
    }

    /**
     * Runs the main looper until the condition holds; requests run on other threads.
     */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // 250 rounds with 20 ms sleeps allow about 5 s before the test fails.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
