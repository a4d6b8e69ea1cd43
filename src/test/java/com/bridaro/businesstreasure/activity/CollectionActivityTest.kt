/*
 * Checks the collection screen against the server. Items collected through the API appear in the
 * case and story tabs, and can be un-collected and opened. The case tab reloads when it is
 * revisited.
 */
package com.bridaro.businesstreasure.activity

import androidx.viewpager2.widget.ViewPager2
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.fragment.CollectionCaseItemFragment
import com.bridaro.businesstreasure.fragment.CollectionStoryItemFragment
import com.bridaro.businesstreasure.fragment.list
import com.bridaro.businesstreasure.fragment.starAndOpen
import com.bridaro.businesstreasure.net.ServiceAPI.apiService
import com.bridaro.businesstreasure.net.ServiceAPI.token
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Robolectric

class CollectionActivityTest : AppTest() {
    /** Me's 收藏 lists the collected case and story; un-collecting is sent and the case is gone on the next load. */
    @Test
    fun collectedItemsUncollectedAndOpened() {
        login()
        // Collects item "2" in both kinds directly on the server, so the screen has one case and
        // one story to show.
        runBlocking { for (k in listOf("picture", "story")) apiService.collectAsync(k, mapOf("uuid" to token, "id" to "2", "isCollect" to "1")).await() }
        val a = Robolectric.buildActivity(CollectionActivity::class.java, tapInTab(2, R.id.ll_collect)).setup().get()
        val case = CollectionCaseItemFragment::class.java
        starAndOpen(a, case, "科技蓝色名片", CaseInfoActivity::class.java) {
            // This condition is the server-side check: the collect list is empty after the
            // un-collect.
            runBlocking { apiService.pictureListAsync("collectList", token).await() }.data!!.isEmpty()
        }
        val pager = a.findViewById<ViewPager2>(R.id.vp_page)
        pager.currentItem = 1
        starAndOpen(a, CollectionStoryItemFragment::class.java, "从摆摊到开店", StoryInfoActivity::class.java) {
            runBlocking { apiService.storyListAsync("collectList", token).await() }.data!!.isEmpty()
        }
        pager.currentItem = 0
        // Coming back to the case tab reloads it, and the un-collected case is gone.
        waitFor("reloaded") { a.list(case)!!.adapter!!.itemCount == 0 }
    }
}
