package com.bridaro.businesstreasure

import android.os.Looper
import apiserver.ApiServer
import com.bridaro.businesstreasure.utils.PrefUtils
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
        val server = ApiServer().apply { start() }
    }

    @Before
    fun pointAtServer() {
        PrefUtils.putString(Constants.SERVER_HOST_KEY, server.host())
    }

    /**
     * Runs the main looper until the condition holds; requests run on other threads.
     */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
