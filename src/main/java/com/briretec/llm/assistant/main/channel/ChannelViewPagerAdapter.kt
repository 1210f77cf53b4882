/*
 * Feeds ViewPager2 a fixed list of prebuilt fragments: the page count is the list size, and each
 * position returns the fragment at that index.
 */
package com.briretec.llm.assistant.main.channel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 频道内容ViewPager适配器
 * 用于管理不同Tab的Fragment
 */
class ChannelViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val fragments: List<Fragment>
) : FragmentStateAdapter(fragmentActivity) {
    
    override fun getItemCount(): Int = fragments.size
    
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
