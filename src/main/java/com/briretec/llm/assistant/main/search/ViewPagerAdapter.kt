/*
 * Supplies ViewPager2 with a fixed, caller-built list of fragments, one page per entry in list
 * order.
 */
package com.briretec.llm.assistant.main.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(fragmentActivity: FragmentActivity, val fragments: List<Fragment>)
    : FragmentStateAdapter(fragmentActivity) {
    /**
     * Hands back the list's existing instance rather than building one; position must be in 0
     * until fragments.size.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
