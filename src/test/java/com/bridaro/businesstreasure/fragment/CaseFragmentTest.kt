/*
 * Tests the case and story lists hosted by page 3 of TabPageAdapter outside MainActivity.
 * starAndOpen, also used by other tests, checks a list's first row and taps its star. It then
 * waits until the server's collect count grows through done, checks the star icon flipped and
 * opens the row's detail screen. list finds the RecyclerView of a page's fragment among the host's
 * fragments.
 */
package com.bridaro.businesstreasure.fragment

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.CaseInfoActivity
import com.bridaro.businesstreasure.activity.StoryInfoActivity
import com.bridaro.businesstreasure.adapter.TabPageAdapter
import com.bridaro.businesstreasure.net.ServiceAPI.apiService
import com.bridaro.businesstreasure.net.ServiceAPI.token
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Gives null until a fragment of that class is added and has a view, so callers wait on it rather
 * than reading it once.
 */
fun FragmentActivity.list(page: Class<*>): RecyclerView? =
    supportFragmentManager.fragments.firstOrNull(page::isInstance)?.view?.findViewById(R.id.rv_list)

/** Checks a list page's first row, taps its star until [done] holds, then opens the row in [info]. */
fun AppTest.starAndOpen(host: FragmentActivity, page: Class<*>, title: String, info: Class<out Activity>, done: (Int) -> Boolean) {
    // The row is looked up again on every call instead of being held, so each check sees the view
    // holder bound at that moment.
    fun row() = host.list(page)?.findViewHolderForAdapterPosition(0)?.itemView
    waitFor(title) { row() != null }
    fun text(id: Int) = row()!!.findViewById<TextView>(id).text.toString()
    fun star() = row()!!.findViewById<ImageView>(R.id.iv_star)
    // The first row must show the expected title and two label views in ll_label.
    assertEquals(listOf(title, 2), listOf(text(R.id.tv_view), row()!!.findViewById<LinearLayout>(R.id.ll_label).childCount))
    // The count text ends in 收藏; for "0收藏" n is 0, and done then expects the server's count to be
    // 1.
    val n = text(R.id.tv_star).removeSuffix("收藏").toInt()
    val before = shadowOf(star().drawable).createdFromResId
    star().performClick()
    waitFor("server") { done(n) }
    // Comparing as a set demands only that the icon changed between the two star drawables,
    // whichever was shown first.
    assertEquals(setOf(R.mipmap.icon_star_n, R.mipmap.icon_star_y), setOf(before, shadowOf(star().drawable).createdFromResId))
    row()!!.performClick()
    // The detail screen is built from the intent the row tap started, and must show the same
    // title.
    val details = Robolectric.buildActivity(info, shadowOf(host).nextStartedActivity).setup().get()
    assertEquals(title, details.findViewById<TextView>(R.id.tv_name).text.toString())
}

class CaseFragmentTest : AppTest() {
    /** Both pages list the server's items; a star is collected and counted; a tap opens the details. */
    @Test
    fun casesAndStoriesCollectAndOpen() {
        login()
        // A bare AppCompatActivity hosts the page, so the lists are tested without MainActivity's
        // own tabs.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment at once, so its lists can be looked up straight after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TabPageAdapter(host).createFragment(3)).commitNow()
        starAndOpen(host, CaseItemFragment::class.java, "商务简约名片", CaseInfoActivity::class.java) {
            // Reads the first case's count straight from the API with the current token, blocking
            // until it answers.
            runBlocking { apiService.pictureListAsync("list", token).await() }.data!![0].collectCount == it + 1
        }
        // The page's own pager switches to its second page, the story list.
        host.findViewById<ViewPager2>(R.id.vp_page).currentItem = 1
        starAndOpen(host, StoryItemFragment::class.java, "一张名片的订单", StoryInfoActivity::class.java) {
            runBlocking { apiService.storyListAsync("list", token).await() }.data!![0].collectCount == it + 1
        }
    }
}
