package com.bridaro.businesstreasure.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bridaro.businesstreasure.fragment.CardItemFragment

/**
 * Card pages built from factories; each setFragments call replaces every page.
 */
class CardPageAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private var fragments: List<() -> Fragment> = emptyList()
    private var generation = 0L
    private var pageOnClickListener: ((Int) -> Unit)? = null

    fun setFragments(fragments: List<() -> Fragment>) {
        this.fragments = fragments.toList()
        generation++
        notifyDataSetChanged()
    }

    fun setPageOnClickListener(listener: (Int) -> Unit) {
        pageOnClickListener = listener
    }

    override fun getItemCount(): Int = fragments.size

    override fun getItemId(position: Int): Long = generation * PAGES + position

    override fun containsItem(itemId: Long): Boolean = itemId / PAGES == generation && itemId % PAGES < fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]().also {
        (it as? CardItemFragment)?.onClick = { pageOnClickListener?.invoke(position) }
    }

    private companion object {
        const val PAGES = 100_000L
    }
}
