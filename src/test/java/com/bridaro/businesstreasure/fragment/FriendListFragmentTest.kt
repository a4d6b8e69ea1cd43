/*
 * Builds three users so that user A follows one card and is followed by another user, then checks
 * A's friend list in MainActivity's first tab. Followed cards come before followers' cards, and
 * only a follower's card offers 关注. Following back hides that button, and tapping a row opens the
 * card as another user's.
 */
package com.bridaro.businesstreasure.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridaro.businesstreasure.AppTest
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.MainActivity
import com.bridaro.businesstreasure.activity.assertOpensOther
import com.bridaro.businesstreasure.utils.PrefUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FriendListFragmentTest : AppTest() {
    /** Followed cards and followers are listed, 关注 follows a follower back, a tap opens the card. */
    @Test
    fun friendsListedFollowedAndOpened() {
        // A saves 甲; B saves 乙 and follows 甲; C saves 丙; with A's token put back, A follows 丙. A
        // therefore follows 丙 and is followed by B, the owner of 乙.
        val a = login()
        val mine = saveCard("甲")
        login()
        val follower = saveCard("乙")
        runBlocking { followRequest(mine.id) }
        login()
        val followed = saveCard("丙")
        PrefUtils.putString("token", a)
        runBlocking { followRequest(followed.id) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rv = main.findViewById<RecyclerView>(R.id.rv_list)
        // Rows are looked up again on every call rather than held across the follow below.
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        fun follows() = (0..1).map { row(it).text(R.id.tv_name) to row(it).findViewById<View>(R.id.tv_follow).visibility }
        waitFor("friends") { rv.childCount == 2 }
        // 丙, which A follows, comes first with its follow button gone; 乙, whose owner follows A,
        // shows the button.
        assertEquals(listOf("丙" to View.GONE, "乙" to View.VISIBLE), follows())
        assertEquals("经理", row(1).text(R.id.tv_post))
        // Every digit is turned into 0, so only the time's shape is checked, whatever the moment
        // the follow happened.
        assertEquals("0000-00-00 00:00", row(1).text(R.id.tv_time).replace(Regex("\\d"), "0"))
        row(1).findViewById<View>(R.id.tv_follow).performClick()
        // After following back both buttons are gone and the order stays the same.
        waitFor("followed back") { follows() == listOf("丙" to View.GONE, "乙" to View.GONE) }
        row(1).performClick()
        // peekNextStartedActivity leaves the intent in place, so it can still be taken below.
        waitFor("card opened") { shadowOf(main).peekNextStartedActivity() != null }
        assertOpensOther(shadowOf(main).nextStartedActivity, follower.id)
    }
}
