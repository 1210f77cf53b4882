/*
 * Supplies a ViewPager2 with one page per channel, building each page fragment from the channel's
 * subject condition value and key, the adapter's type string and the position. Fragments are
 * cached by channel id, and reused ones are re-registered as sticky EventBus subscribers. Page
 * identity is the hash of the channel id, shared by getItemId and containsItem. The list passed in
 * is mutated in place by the update, submit, remove, move and add methods, each followed by a
 * matching notify call.
 */
package com.briretec.llm.assistant.main.channel.recycleview

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.briretec.llm.assistant.main.channel.ChannelItem
import com.briretec.llm.assistant.main.channel.subpage.ChannelContentTypeItemFragment

import de.greenrobot.event.EventBus

class ChannelContentViewPagerAdapter (
    private val parentFragment: Fragment,
    private val channelList: MutableList<ChannelItem> ,
    private val type: String) :
    FragmentStateAdapter(parentFragment) {

    /**
     * Maps a channel id to its fragment; entries stay until removeChannel, updateChannelList,
     * submitChannelList or clearCache drops them.
     */
    private val fragmentCache = mutableMapOf<String, Fragment>()
    private fun createChannelFragment(channel: ChannelItem, position: Int): Fragment {
        return ChannelContentTypeItemFragment.newInstance(
            type,
            channel.subjectConditionsValue,
            channel.subjectConditionsKey,
            position
        )
    }
    override fun createFragment(position: Int): Fragment {
        if (position !in channelList.indices) {
            throw IndexOutOfBoundsException("Position $position out of bounds")
        }

        val channel = channelList[position]
        val channelId = channel.id

        // A cached fragment is returned as is, after re-registering it for sticky events if it was
        // unregistered; otherwise a new fragment is built and stored under the channel id.
        return fragmentCache[channelId]?.apply {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().registerSticky(this)
            }
        } ?: createChannelFragment(channel, position).also { newFragment ->
            fragmentCache[channelId] = newFragment
        }
    }

    override fun getItemCount() = channelList.size

    /**
     * The id string's hash is widened to Long, so channels whose ids share a hash get the same
     * item id; out-of-range positions get NO_ID.
     */
    override fun getItemId(position: Int): Long {
        return if (position in channelList.indices) {
            channelList[position].id.hashCode().toLong()
        } else {
            RecyclerView.NO_ID
        }
    }

    /**
     * Must agree with getItemId, since the pager uses this to decide whether a saved page still
     * exists.
     */
    override fun containsItem(itemId: Long): Boolean {
        return channelList.any { it.id.hashCode().toLong() == itemId }
    }

    fun updateChannelList(
        newChannelList: List<ChannelItem>,
        keepCurrentPosition: Boolean = true
    ) {
        // Fragments of channels missing from the new list are dropped from the cache, and from the
        // parent fragment's child fragment manager if added, before the list is replaced.
        val currentIds = channelList.map { it.id }.toSet()
        // Example: old ids {a,b,c} and new ids {b,d} drop a and c from the cache, committing
        // removal immediately even after state is saved.
        val newIds = newChannelList.map { it.id }.toSet()

        (currentIds - newIds).forEach { removedId ->
            fragmentCache.remove(removedId)?.let { fragment ->
                if (fragment.isAdded) {
                    val fm = parentFragment.childFragmentManager
                    fm.beginTransaction()
                        .remove(fragment)
                        .commitNowAllowingStateLoss()
                }
            }
        }

        channelList.clear()
        channelList.addAll(newChannelList)
        // Full refresh, since additions and moves between the lists are not diffed.
        notifyDataSetChanged()
    }

    // 在 Adapter 内部提供安全访问
    fun getChannelList(): List<ChannelItem> = channelList.toList()
    /**
     * Empties the cache without removing any fragment from the child fragment manager.
     */
    fun submitChannelList(newChannelList: List<ChannelItem>) {
        fragmentCache.clear()
        channelList.clear()
        channelList.addAll(newChannelList)

        notifyDataSetChanged() // 确保刷新
    }
    fun removeChannel(position: Int) {
        if (position !in channelList.indices) return

        val channelId = channelList[position].id
        fragmentCache.remove(channelId)?.let { fragment ->
            if (fragment.isAdded) {
                parentFragment.childFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss()
            }
        }
        // The id is read before removal so the cache entry can be found.
        channelList.removeAt(position)
        notifyItemRemoved(position)
    }
    fun moveChannel(fromPosition: Int, toPosition: Int) {
        if (fromPosition !in channelList.indices || toPosition !in channelList.indices) return

        val item = channelList.removeAt(fromPosition)
        channelList.add(toPosition, item)
        // Example: moving 0 to 2 in [a,b,c] gives [b,c,a].
        notifyItemMoved(fromPosition, toPosition)
    }
    fun clearCache() {
        fragmentCache.clear()

    }
    fun getChannel(position: Int): ChannelItem? {
        return if (position in channelList.indices) channelList[position] else null
    }
    /**
     * Returns -1 when no channel has that id.
     */
    fun findPositionByChannelId(channelId: String): Int {
        return channelList.indexOfFirst { it.id == channelId }
    }
    fun addChannel(channel: ChannelItem, position: Int = -1) {
        // Any position outside 0..size, such as the default -1, appends at the end; size itself is
        // a valid insert point.
        val insertPosition = if (position in 0..channelList.size) position else channelList.size
        channelList.add(insertPosition, channel)
        notifyItemInserted(insertPosition)
    }


}
