/*
 * Serves a fixed, prebuilt list of fragments to a ViewPager2, one page per entry, returning the
 * same fragment instance for a position each time it is requested.
 */
package com.briretec.llm.assistant.main.channel.recycleview

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ChannelContentViewPagerAdapter2(
    private val parentFragment: Fragment,
    fragments: List<Fragment>) :
FragmentStateAdapter(parentFragment)
{
    private val fragments = fragments

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
    fun getFragments(): List<Fragment> = fragments
}
