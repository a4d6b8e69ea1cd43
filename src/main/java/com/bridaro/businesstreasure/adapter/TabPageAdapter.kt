/*
 * Supplies the pages of a ViewPager2 hosted by a FragmentActivity: a friend list at position 0,
 * the card page at 1 and the me page at 2.
 */
package com.bridaro.businesstreasure.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bridaro.businesstreasure.fragment.CaseFragment
import com.bridaro.businesstreasure.fragment.FriendListFragment
import com.bridaro.businesstreasure.fragment.MeFragment
import com.bridaro.businesstreasure.fragment.MyCardFragment

class TabPageAdapter (fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        // ViewPager2 asks only for positions below getItemCount, which is 3. The CaseFragment
        // branch therefore serves only as the else that when requires.
        return when (position) {
            0 -> FriendListFragment()
            1 -> MyCardFragment()
            2 -> MeFragment()
            else -> CaseFragment()
        }
    }
}
