/*
 * Tests the card detail screen for another user's card and for one's own. It covers which bottom
 * bar shows, how like and follow react both at once and after the server answers, and which card
 * share passes on. The helpers read visibility, click a pair of swapping views and follow the
 * intent a click starts.
 */
package com.bridaro.businesstreasure.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R.id.*
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.fragment.cardInfoRequest
import com.bridaro.businesstreasure.utils.PrefUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Asserts that the intent opens the card [id] in CardInfoActivity as "other". */
fun assertOpensOther(intent: Intent, id: Int?) = assertEquals(
    listOf(CardInfoActivity::class.java.name, "other", id),
    listOf(intent.component!!.className, intent.getStringExtra("type"), (intent.getSerializableExtra("cardInfo") as CardInfoBean).id)
)

class CardInfoActivityTest : AppTest() {
    private fun open(card: CardInfoBean, type: String?) = Robolectric.buildActivity(
        CardInfoActivity::class.java, Intent().putExtra("cardInfo", card).putExtra("type", type)
    ).setup().get()

    // Returns each view's VISIBLE flag in order, so view pairs can be compared as lists.
    private fun CardInfoActivity.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }

    // The swap must show right after the click, before any answer. The default after waits for the
    // pair to flip back, which is what a refusal does.
    private fun CardInfoActivity.swap(from: Int, to: Int, after: () -> Boolean = { shown(from, to) == listOf(true, false) }) {
        findViewById<View>(from).performClick()
        assertEquals(listOf(false, true), shown(from, to))
        waitFor("answer") { after() }
    }

    // The like and follow flags, compared between the screen's copy and the server's.
    private fun CardInfoBean.state() = listOf(isLike, isNotice)

    private fun CardInfoActivity.shared(id: Int): Int? {
        findViewById<View>(id).performClick()
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(ShareCardActivity::class.java.name, intent.component!!.className)
        return (intent.getSerializableExtra("cardInfo") as CardInfoBean).id
    }

    /** Someone else's card: like, unlike, follow and unfollow swap at once and keep the server's state. */
    @Test
    fun otherCardLikesAndFollows() {
        login()
        val id = saveCard("甲").id
        // The first user saved the card and the second user views it, so the screen treats it as
        // another's card.
        login()
        val a = open(runBlocking { cardInfoRequest(id) }.data!!.apply { details = "详情" }, "other")
        assertEquals(listOf("甲的名片", "甲", "详情"), listOf(tv_title, tv_name, tv_detail).map { a.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf(false, true), a.shown(rl_bottom_my, rl_bottom_other))
        // Each entry is a pair of views, the first to click and the second that replaces it,
        // together with the toast that marks the server's answer. The order is like, unlike,
        // follow, unfollow, so each step undoes the previous state.
        for ((ids, msg) in listOf(rl_like_n to rl_like_y to "点赞成功", rl_like_y to rl_like_n to "已取消点赞",
                tv_follow_n to tv_follow_y to "关注成功", tv_follow_y to tv_follow_n to "已取消关注")) {
            a.swap(ids.first, ids.second) { ShadowToast.getTextOfLatestToast() == msg }
            assertEquals(listOf(false, true), a.shown(ids.first, ids.second))
            // After every answer, the screen's flags must equal what the server now reports.
            assertEquals(runBlocking { cardInfoRequest(id) }.data!!.state(), a.cardInfo!!.state())
        }
        assertEquals(id, a.shared(tv_share_other))
    }

    /** A refused like or follow puts the old views back. */
    @Test
    fun refusalRestoresOldState() {
        // An empty token means no session, so the server refuses both actions.
        PrefUtils.putString("token", "")
        // The card starts liked and not followed. Both swaps then flip back, leaving [1, 0].
        val a = open(CardInfoBean().apply { id = 1; isLike = 1; isNotice = 0 }, "other")
        a.swap(rl_like_y, rl_like_n)
        a.swap(tv_follow_n, tv_follow_y)
        assertEquals(listOf(1, 0), a.cardInfo!!.state())
    }

    /** One's own card shows the own bar, whose share button shares it. */
    @Test
    fun ownCardSharesFromOwnBar() {
        // A null type opens the card as one's own.
        val a = open(CardInfoBean().apply { id = 7 }, null)
        assertEquals(listOf(true, false), a.shown(rl_bottom_my, rl_bottom_other))
        assertEquals(7, a.shared(tv_share_my))
    }
}
