/*
 * Serves a ready-made list of fragments to a ViewPager2 and registers each one with the default
 * EventBus as a sticky subscriber when it is handed out.
 */
package com.briretec.llm.assistant.main.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import de.greenrobot.event.EventBus

class SearchResultTypeViewPagerAdapter2(
    fragmentActivity: FragmentActivity,
    val fragments: List<Fragment>
) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int): Fragment {
        val fragment: Fragment = fragments[position]
        // The check keeps a fragment from being registered twice when its page is created again.
        if (!EventBus.getDefault().isRegistered(fragment)) {
            EventBus.getDefault().registerSticky(fragment)
        }
        return fragment
    }
}
