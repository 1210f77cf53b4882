/*
 * Serves a caller-supplied list of fragments to a ViewPager2, one page per list entry, in list
 * order.
 */
package com.briretec.llm.assistant.main.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter2(fragmentActivity: FragmentActivity, val fragments: List<Fragment>): FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the existing instance stored at that index, so position must be within 0 until
        // fragments.size.
        return fragments[position]
    }
}
