/*
 * Drives the add-card screens. Step 2 picks a background, step 3 picks a surface, and then a
 * bottom sheet takes the introduction and sends the create request. The steps are separate
 * activities linked by the "cardInfo" extra, so each test builds the next activity from the intent
 * the previous one started. Sheets are reached through the latest dialog, so addSheet must follow
 * the click that opens one.
 */
package com.bridaro.businesstreasure.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.*
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.net.ServiceAPI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The caller picks T, and the lookup does not check the view against it.
 */
fun <T : View> addSheet(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)

/** Answers the photo picker with a small PNG. */
fun pickAvatar(a: Activity) {
    addSheet<View>(R.id.iv_avatar).performClick()
    // Writes a real 2×2 PNG to the cache dir, so the picker reply points at a readable file.
    val png = File(a.cacheDir, "a.png").also { ImageIO.write(BufferedImage(2, 2, 1), "png", it) }
    // The avatar click must have started an activity for result, because the reply is matched to
    // that intent.
    shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
}

/** Steps 2 and 3 from step 1's intent, choosing pager positions, up to the create's answer. */
fun AppTest.finishSteps(step2: Intent, bg: Int, surface: Int): AddCardStep3Activity {
    val s2 = Robolectric.buildActivity(AddCardStep2Activity::class.java, step2).setup().get()
    // This pager position decides the background code passed on. In the grid test, position 7
    // gives "8".
    s2.findViewById<ViewPager2>(R.id.vp_card).currentItem = bg
    s2.findViewById<View>(R.id.tv_next).performClick()
    val s3 = Robolectric.buildActivity(AddCardStep3Activity::class.java, shadowOf(s2).nextStartedActivity).setup().get()
    s3.findViewById<ViewPager2>(R.id.vp_card).currentItem = surface
    s3.findViewById<View>(R.id.tv_next).performClick()
    addSheet<TextView>(R.id.tv_introduce).text = "简介"
    addSheet<View>(R.id.tv_create_card).performClick()
    // peekNextStartedActivity leaves the intent in place, so the caller can still take it from the
    // returned step 3 activity.
    waitFor("created") { shadowOf(s3).peekNextStartedActivity() != null }
    return s3
}

class AddCardTest : AppTest() {
    /**
     * Starts from a card holding only details, with no login and no background chosen.
     */
    private fun card() = Intent().putExtra("cardInfo", CardInfoBean().apply { details = "旧" })

    @Test
    fun stepTwoGridMarksAndMovesToTheChosenBackground() {
        val s2 = Robolectric.buildActivity(AddCardStep2Activity::class.java, card()).setup().get()
        s2.findViewById<View>(R.id.ev_all_bg).performClick()
        val grid = addSheet<RecyclerView>(R.id.rl_card_bg_select)
        fun marked() = (0 until grid.childCount).filter { grid.getChildAt(it).findViewById<View>(R.id.iv_check).isShown }
        // Nine grid items are expected, with only the first marked while the card has no
        // background.
        waitFor("grid") { grid.childCount == 9 && marked() == listOf(0) }
        grid.getChildAt(7).findViewById<View>(R.id.iv_bg).performClick()
        waitFor("mark") { marked() == listOf(7) }
        s2.findViewById<View>(R.id.tv_next).performClick()
        // Grid position 7 becomes background "8", because codes count from 1, matching CardView's
        // range of 1 to 9.
        assertEquals("8", (shadowOf(s2).nextStartedActivity.getSerializableExtra("cardInfo") as CardInfoBean).background)
    }

    @Test
    fun stepThreePrefillsTheIntroductionAndShowsARefusal() {
        val s3 = Robolectric.buildActivity(AddCardStep3Activity::class.java, card()).setup().get()
        s3.findViewById<View>(R.id.tv_next).performClick()
        // The sheet opens with the card's existing details already filled in.
        assertEquals("旧", addSheet<TextView>(R.id.tv_introduce).text.toString())
        addSheet<View>(R.id.tv_create_card).performClick()
        // No login was made, so the create is refused and no further activity starts.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertNull(shadowOf(s3).nextStartedActivity)
    }

    @Test
    fun cardScreenEditsOwnCard() {
        login()
        val a = Robolectric.buildActivity(CardInfoActivity::class.java, Intent().putExtra("cardInfo", saveCard("甲"))).setup().get()
        a.findViewById<View>(R.id.rl_edit).performClick()
        assertEquals("甲", addSheet<TextView>(R.id.et_name).text.toString())
        addSheet<TextView>(R.id.et_name).text = "乙"
        addSheet<View>(R.id.tv_next).performClick()
        finishSteps(shadowOf(a).nextStartedActivity, 0, 0)
        // Only the new name is listed, so the flow updated the saved card instead of adding a
        // second one.
        assertEquals(listOf("乙"), runBlocking { ServiceAPI.apiService.myCardListAsync(ServiceAPI.token).await().data!!.map { it.userName } })
    }
}
