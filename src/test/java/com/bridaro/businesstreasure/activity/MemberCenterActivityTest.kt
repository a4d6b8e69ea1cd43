/*
 * Runs MemberCenterActivity against the server. Choosing a goods row changes the pay button's
 * price, and paying creates an order that PayHistoryActivity lists. A paid answer closes the
 * screen, and without login nothing can be paid while the member policy link still works. pay()
 * taps the screen's pay button and then the button of the same id inside the confirm dialog that
 * tap opens.
 */
package com.bridaro.businesstreasure.activity

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.fragment.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MemberCenterActivityTest : AppTest() {
    /**
     * Lazy so each test can call login() before the screen is created; the goods request is made
     * for whoever is logged in at that moment, and a test that never logs in gets the 请先登录
     * refusal.
     */
    private val activity by lazy { Robolectric.buildActivity(MemberCenterActivity::class.java).setup().get() }

    private fun row(list: Int, i: Int, a: Activity = activity): View {
        val rv = a.findViewById<RecyclerView>(list)
        // Rows are bound only after the goods answer arrives, so the view holder is waited for
        // rather than read at once.
        waitFor("row $i") { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun pay() {
        activity.findViewById<View>(R.id.tv_pay).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_pay).performClick()
    }

    @Test
    fun chosenGoodsIsSignedAndAnUnpaidAnswerKeepsTheScreen() {
        login()
        // Row 0 is the monthly goods at 18; being chosen by default, it also sets the button text
        // checked next.
        assertEquals(listOf("月度会员", "18"), row(R.id.rv_member_pay, 0).let { listOf(it.text(R.id.tv_member_name), it.text(R.id.tv_member_price)) })
        assertEquals("¥18开通会员", activity.window.decorView.text(R.id.tv_pay))
        // Choosing row 1 (季度会员, 45) must move the single choice, so the isChoose flags go from row
        // 0 to row 1 only.
        row(R.id.rv_member_pay, 1).performClick()
        assertEquals("¥45开通会员", activity.window.decorView.text(R.id.tv_pay))
        val adapter = activity.findViewById<RecyclerView>(R.id.rv_member_pay).adapter as MemberCenterActivity.PayAdapter
        assertEquals(listOf(false, true, false), adapter.data.map { it.isChoose })
        pay()
        // Without answerPaid(true) the payment comes back unpaid, shown as 支付取消, and the screen
        // stays open.
        waitFor("answer") { ShadowToast.getTextOfLatestToast() == "支付取消" }
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.tv_title_right).performClick()
        // The history screen is built from the intent the title-right tap started, so it loads the
        // same user's orders.
        val history = Robolectric.buildActivity(PayHistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val order = row(R.id.rv_pay_history, 0, history)
        // The newest order is listed first and is still 未支付; its price uses the full-width ￥ and a
        // 元 suffix, unlike the pay button's ¥.
        assertEquals(listOf("季度会员", "￥45元", "未支付"), listOf(R.id.tv_title, R.id.tv_price, R.id.tv_status).map(order::text))
        assertTrue(order.text(R.id.tv_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun aPaidAnswerClosesTheScreen() {
        login()
        // Waiting for the first row makes sure the goods have loaded, so the pay tap has a chosen
        // goods to sign.
        row(R.id.rv_member_pay, 0)
        PayTask.answerPaid(true)
        // answerPaid is set on PayTask itself, so it is reset in finally even when the wait fails,
        // keeping later tests on unpaid answers.
        try {
            pay()
            waitFor("paid") { activity.isFinishing }
        } finally {
            PayTask.answerPaid(false)
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutGoodsPayDoesNothingAndThePolicyOpens() {
        val pay = activity.findViewById<View>(R.id.tv_pay)
        // The refused goods request is awaited first, so the pay tap below meets an empty list
        // rather than a load still in flight.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        pay.performClick()
        // With no goods chosen the pay tap must open no confirm dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
        activity.findViewById<View>(R.id.tv_policy_member).performClick()
        assertEquals("http://policy.example/policy/vip_policy.html", shadowOf(activity).nextStartedActivity.getStringExtra("h5Url"))
    }
}
