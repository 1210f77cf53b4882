/*
 * Renders the channel search input list, which mixes history rows, suggestions and empty-state
 * rows, and diffs updates with ChannelSearchDiffCallback. Each item's viewType picks the layout in
 * onCreateViewHolder. The item's subclass picks the holder that onBindViewHolder casts to, so the
 * two must agree or the cast fails. Taps leave the adapter only through the three constructor
 * callbacks: the history header, a history entry and a suggestion. Empty rows get no listener.
 * Suggestion text is shown with the typed keyword highlighted.
 */
package com.briretec.llm.assistant.main.channel

import android.graphics.Color
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.get_gson

internal class ChannelSearchInputAdapter(
    private val onHistoryEntranceClick: () -> Unit,
    private val onHistoryItemClick: (HistoryInfoItem) -> Unit,
    private val onSuggestionClick: (String) -> Unit,
) : ListAdapter<ChannelSearchListItem, RecyclerView.ViewHolder>(ChannelSearchDiffCallback) {

    /**
     * Taking the type from the item lets RecyclerView reuse holders only among rows of the same
     * kind.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Mapping: 0 is the history header, 1 a history entry, 2 a suggestion and 4 the history
        // empty state. Any other value, including 3, gets the plain empty layout, which binds only
        // when the item is an EmptyItem.
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.item_channel_search_history_title, parent, false)
                HistoryHeaderViewHolder(view)
            }
            1 -> {
                val view = inflater.inflate(R.layout.item_channel_search_history, parent, false)
                HistoryItemViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(R.layout.item_channel_search_suggestion, parent, false)
                SuggestionItemViewHolder(view)
            }
            4 -> {
                val view = inflater.inflate(R.layout.item_channel_search_history_empty, parent, false)
                HistoryEmptyViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_channel_search_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item) {
            is ChannelSearchListItem.HistoryHeader -> (holder as HistoryHeaderViewHolder).bind(item)
            is ChannelSearchListItem.HistoryItem -> (holder as HistoryItemViewHolder).bind(item.historyInfo)
            is ChannelSearchListItem.SuggestionItem -> (holder as SuggestionItemViewHolder).bind(item)
            is ChannelSearchListItem.HistoryEmptyItem -> (holder as HistoryEmptyViewHolder).bind(item)
            is ChannelSearchListItem.EmptyItem -> (holder as EmptyViewHolder).bind(item.message)
        }
    }

    inner class HistoryHeaderViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val titleView: TextView = rootView.findViewById(R.id.history_title)

        fun bind(item: ChannelSearchListItem.HistoryHeader) {
            titleView.text = item.title
            // Tapping anywhere on the header row calls onHistoryEntranceClick. The title text
            // comes from the item.
            rootView.click { onHistoryEntranceClick() }
        }
    }

    inner class HistoryItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val keywordView: TextView = rootView.findViewById(R.id.history_keyword)
        private val iconView: TextView = rootView.findViewById(R.id.history_icon)

        fun bind(historyInfoItem: HistoryInfoItem) {
            // searchMsg holds JSON that is parsed into KeywordInfo on every bind. If the parse
            // gives null or the keyword is null, the row falls back to articleTitle.
            val tempHistoryKeywordBean =
                get_gson().fromJson(historyInfoItem.searchMsg, KeywordInfo::class.java)
            keywordView.text = tempHistoryKeywordBean?.keyword ?: historyInfoItem.articleTitle
            rootView.click { onHistoryItemClick(historyInfoItem) }
            // The icon TextView shows a string resource rather than a drawable, and it is set
            // again on each bind.
            iconView.setText(R.string.ah_aic_iconfont_history)
        }
    }

    inner class EmptyViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val messageView: TextView = rootView.findViewById(R.id.empty_message)

        fun bind(message: String) {
            messageView.text = message
            // Clearing the listener leaves the message row inert when tapped.
            rootView.setOnClickListener(null)
        }
    }

    inner class HistoryEmptyViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val tvTitle: TextView = rootView.findViewById(R.id.tv_title)
        private val tvSubTitle: TextView = rootView.findViewById(R.id.tv_sub_title)

        fun bind(item: ChannelSearchListItem.HistoryEmptyItem) {
            tvTitle.text = item.title
            tvSubTitle.text = item.subTitle
            rootView.setOnClickListener(null)
        }
    }

    inner class SuggestionItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val keywordView: TextView = rootView.findViewById(R.id.suggestion_keyword)
        private val iconView: TextView = rootView.findViewById(R.id.suggestion_icon)

        fun bind(item: ChannelSearchListItem.SuggestionItem) {
            // Only the displayed text is highlighted. The click below sends the full suggestion
            // content, not the keyword the user typed.
            keywordView.text = buildHighlightSpan(item.content, item.highlightKeyword)
            iconView.setText(R.string.ah_aic_iconfont_search_left)
            rootView.click { onSuggestionClick(item.content) }
        }
    }

    /**
     * Passes the keyword as a one-element list with colour #666666. When matcherSearchTitle
     * returns null, the plain text is shown unstyled.
     */
    private fun buildHighlightSpan(text: String, keyword: String): SpannableString {
        return TextHeightLight.matcherSearchTitle(
            text,
            mutableListOf(keyword),
            Color.parseColor("#666666"),
            false,
            false
        ) ?: SpannableString(text)
    }
}
