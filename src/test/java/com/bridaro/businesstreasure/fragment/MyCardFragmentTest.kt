/*
 * Tests the My cards tab (tab 1), where each card is a CardItemFragment page: listing and
 * reloading, sharing, adding a card in steps and editing the shown card. The controller is built
 * once per test but only set up by open(), which selects the tab. back() pauses and resumes it to
 * make the tab reload, then waits until the page names match the given ones or, with none, until
 * the empty layout shows.
 */
package com.bridaro.businesstreasure.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.*
import com.bridaro.businesstreasure.activity.*
import com.bridaro.businesstreasure.bean.CardInfoBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MyCardFragmentTest : AppTest() {
    /**
     * buildActivity only creates the controller; the activity is not created until open() calls
     * setup, after the test has logged in.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java)
    private val a get() = main.get()

    /**
     * Only pages still added count, so pages dropped by a reload do not linger in the names.
     */
    private fun pages() = a.supportFragmentManager.fragments.filterIsInstance<CardItemFragment>().filter { it.isAdded }

    private fun open(vararg names: String) {
        main.setup().get().findViewById<ViewPager2>(R.id.viewpage).currentItem = 1
        back(*names)
    }

    /** Returns to tab 1 and waits for these names in the pages, or for the empty layout. */
    private fun back(vararg names: String) {
        main.pause().resume()
        waitFor("cards") {
            // Names are compared sorted, so page order does not matter, and the layout that
            // matches the case, empty or card, must also be shown.
            pages().map { it.requireView().findViewById<TextView>(R.id.tv_name).text.toString() }.sorted() == names.sorted() &&
                a.findViewById<View>(if (names.isEmpty()) R.id.rl_empty else R.id.rl_card).isShown
        }
    }

    @Test
    fun listsMyCardsReloadsOnReturnAndATapSharesIt() {
        login()
        // With no names, open waits for the empty layout, as this user has no cards yet.
        open()
        // These cards are saved through the API while the tab is open, so they appear only after
        // back's pause and resume.
        saveCard("甲"); saveCard("乙")
        back("甲", "乙")
        // The resumed page is the one on screen; tapping it starts an activity carrying that card
        // as cardInfo.
        pages().first { it.isResumed }.requireView().performClick()
        assertEquals("甲", (shadowOf(a).nextStartedActivity.getSerializableExtra("cardInfo") as CardInfoBean).userName)
    }

    @Test
    fun addsACardInThreeStepsCheckingStepOneInOrder() {
        login()
        open()
        a.findViewById<View>(R.id.rl_add_card).performClick()
        // Pairs each required-field toast with the field to fill next, in the order the sheet
        // checks them. 0 marks the avatar, which is set with pickAvatar rather than typed. Every
        // text field gets 丙, so the new card is named 丙.
        for ((toast, field) in listOf("头像必填" to 0, "姓名必填" to R.id.et_name, "职务必填" to R.id.et_position, "手机号码必填" to R.id.et_phone)) {
            // The next tap is repeated inside waitFor until that exact toast is the latest.
            waitFor(toast) { addSheet<View>(R.id.tv_next).performClick(); ShadowToast.getTextOfLatestToast() == toast }
            if (field > 0) addSheet<TextView>(field).text = "丙" else pickAvatar(a)
        }
        addSheet<View>(R.id.tv_next).performClick()
        // finishSteps is handed the intent the sheet started, and the last step must start
        // AddCardSuccess.
        assertEquals(AddCardSuccess::class.java.name, shadowOf(finishSteps(shadowOf(a).nextStartedActivity, 8, 3)).nextStartedActivity.component!!.className)
        back("丙")
        val c = a.supportFragmentManager.fragments.filterIsInstance<MyCardFragment>()[0].cardList[0]
        assertEquals(listOf("9", "4", "简介", "http://${server.host()}/"), listOf(c.background, c.surface, c.details, c.imgUrl!!.take(server.host().length + 8)))
    }

    @Test
    fun editsAndSharesTheShownCard() {
        login()
        saveCard("甲"); saveCard("乙")
        open("甲", "乙")
        // Shows the second card, 乙, so share and edit must act on the shown page rather than the
        // first.
        a.findViewById<ViewPager2>(R.id.vp_card).currentItem = 1
        a.findViewById<View>(R.id.tv_share).performClick()
        val s = Robolectric.buildActivity(ShareCardActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("乙", s.findViewById<TextView>(R.id.tv_name).text.toString())
        // The QR image is loaded after the screen opens, so its drawable is waited for.
        waitFor("qr") { s.findViewById<ImageView>(R.id.iv_qr).drawable != null }
        a.findViewById<View>(R.id.tv_edit).performClick()
        // The edit sheet opens filled with the shown card's name.
        assertEquals("乙", addSheet<TextView>(R.id.et_name).text.toString())
        addSheet<TextView>(R.id.et_name).text = "丙"
        addSheet<View>(R.id.tv_next).performClick()
        finishSteps(shadowOf(a).nextStartedActivity, 0, 0)
        // Saving the edit renames 乙 to 丙 rather than adding a card, so the tab lists 甲 and 丙.
        back("甲", "丙")
    }
}
