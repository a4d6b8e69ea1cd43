/*
 * Checks that scanning from the My cards tab resolves a card's QR text to that card. tapInTab,
 * also used by other tests, launches MainActivity on a given tab, taps a view there and returns
 * the intent the tap started. scanned answers the scanner request that ScanQrCodeActivity started,
 * as a RESULT_OK with the text in SCAN_RESULT.
 */
package com.bridaro.businesstreasure.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts MainActivity, shows tab [tab], taps [view] there and answers the intent it starts. */
fun AppTest.tapInTab(tab: Int, view: Int): Intent {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Selecting the page is what makes ViewPager2 create that tab's fragment, so the view is
    // looked up only after waitFor sees it.
    main.findViewById<ViewPager2>(R.id.viewpage).currentItem = tab
    waitFor("tab $tab") { main.findViewById<View>(view) != null }
    main.findViewById<View>(view).performClick()
    return shadowOf(main).nextStartedActivity
}

class ScanQrCodeActivityTest : AppTest() {
    private fun ScanQrCodeActivity.scanned(text: String) = shadowOf(this).let {
        // Each call consumes the pending for-result intent, so a second scan needs a new request
        // first, which is why tv_scan is tapped before the second text.
        it.receiveResult(it.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
    }

    /** From My cards' QR button: an unknown code shows the server's message, a card's QR text opens that card. */
    @Test
    fun scannedCardOpens() {
        // The card is saved by one user and scanned after a second login, so it opens as another
        // user's card.
        login()
        val card = saveCard("甲")
        login()
        val scan = Robolectric.buildActivity(ScanQrCodeActivity::class.java, tapInTab(1, R.id.ll_qr)).setup().get()
        scan.scanned("nope")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "名片不存在" }
        scan.findViewById<View>(R.id.tv_scan).performClick()
        // This is the URL form the server encodes in a card's QR image, carrying the card's code.
        scan.scanned("http://${server.host()}/api/mingpian/visitingCard/infoByCode?code=${card.code}")
        waitFor("card opened") { scan.isFinishing }
        assertOpensOther(shadowOf(scan).nextStartedActivity, card.id)
    }
}
