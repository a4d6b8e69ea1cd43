/*
 * Checks every place that opens a page in WebViewActivity: About, Login, the member center, the
 * two clickable spans of the privacy dialog and the Me tab's policy rows. opens takes the last
 * intent the activity started and checks it targets WebViewActivity with an h5Url ending in the
 * page; it then launches it and checks the WebView loaded exactly that URL. tap clicks a view
 * before calling opens.
 */
package com.bridaro.businesstreasure.activity

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WebViewActivityTest : AppTest() {
    private fun Activity.opens(page: String) {
        val intent = shadowOf(this).nextStartedActivity
        val url = intent.getStringExtra("h5Url")!!
        // The URL is the assertion message, so a failure shows which page was actually passed.
        assertTrue(url, intent.component!!.className == WebViewActivity::class.java.name && url.endsWith(page))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // Robolectric's WebView shadow records the last loadUrl argument, so this proves the extra
        // is loaded unchanged.
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    private fun Activity.tap(id: Int, page: String) {
        findViewById<View>(id).performClick()
        opens(page)
    }

    /** Every place that passes "h5Url" opens WebViewActivity on exactly that page. */
    @Test
    fun everyPolicyLinkOpensItsPage() {
        Robolectric.buildActivity(AboutActivity::class.java).setup().get().run { tap(R.id.ll_yhxy, "user_policy.html"); tap(R.id.ll_yszc, "privacy_policy.html") }
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().run { tap(R.id.tv_policy_user, "user_policy.html"); tap(R.id.tv_policy_privacy, "privacy_policy.html") }
        Robolectric.buildActivity(MemberCenterActivity::class.java).setup().get().tap(R.id.tv_policy_member, "vip_policy.html")
        Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
            // No consent is stored in this test, so MainActivity shows the privacy dialog, whose
            // text holds the two links as ClickableSpans.
            val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_privacy)
            val s = text.text as Spanned
            val spans = s.getSpans(0, s.length, ClickableSpan::class.java)
            // Spans come back in text order, which the zip below relies on to pair 《用户协议》 with the
            // user page and 《隐私政策》 with the privacy page.
            assertEquals(listOf("《用户协议》", "《隐私政策》"), spans.map { s.substring(s.getSpanStart(it), s.getSpanEnd(it)) })
            // Inside run the receiver is MainActivity, so opens reads the intents started from it
            // by the span clicks.
            spans.zip(listOf("user", "privacy")).forEach { (span, page) -> span.onClick(text); opens(page + "_policy.html") }
            findViewById<ViewPager2>(R.id.viewpage).currentItem = 2
            // Idling the main looper lets ViewPager2 create the Me page, whose rows tap then finds
            // in MainActivity's view tree.
            shadowOf(Looper.getMainLooper()).idle()
            tap(R.id.ll_policy_user, "user_policy.html")
            tap(R.id.ll_policy_privacy, "privacy_policy.html")
        }
    }
}
