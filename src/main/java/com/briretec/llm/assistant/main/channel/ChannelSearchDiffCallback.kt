/*
 * Tells a RecyclerView's DiffUtil how to match search-list rows between an old and a new list.
 * Contents are compared by equality. Identity first requires an equal viewType and then compares a
 * key chosen per kind of row.
 */
package com.briretec.llm.assistant.main.channel

import androidx.recyclerview.widget.DiffUtil

internal object ChannelSearchDiffCallback : DiffUtil.ItemCallback<ChannelSearchListItem>() {
    override fun areContentsTheSame(oldItem: ChannelSearchListItem, newItem: ChannelSearchListItem): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: ChannelSearchListItem, newItem: ChannelSearchListItem): Boolean {
        // The casts below rely on an equal viewType meaning that newItem is the same subclass as
        // oldItem. A header always matches another header, so changes to a header show up only
        // through areContentsTheSame.
        if (oldItem.viewType != newItem.viewType) {
            return false
        }
        return when (oldItem) {
            is ChannelSearchListItem.HistoryHeader -> true
            is ChannelSearchListItem.HistoryItem -> oldItem.historyInfo.id == (newItem as ChannelSearchListItem.HistoryItem).historyInfo.id
            is ChannelSearchListItem.SuggestionItem -> oldItem.content == (newItem as ChannelSearchListItem.SuggestionItem).content
            is ChannelSearchListItem.EmptyItem -> oldItem.message == (newItem as ChannelSearchListItem.EmptyItem).message
            is ChannelSearchListItem.HistoryEmptyItem -> {
                oldItem.title == (newItem as ChannelSearchListItem.HistoryEmptyItem).title && oldItem.subTitle == newItem.subTitle
            }
        }
    }
}
