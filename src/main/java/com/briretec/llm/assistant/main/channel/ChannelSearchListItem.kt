/*
 * Models each kind of row in a channel search list as a subclass of one sealed type that carries
 * that row's data. Every subclass passes a fixed constant to viewType, so code that renders the
 * list can choose a layout from an integer, while a when over the subclasses stays exhaustive.
 */
package com.briretec.llm.assistant.main.channel

import com.briretec.llm.assistant.main.network.model.HistoryInfoItem

// 数据类定义用于区分不同类型的列表项，使用sealed class确保类型安全
sealed class ChannelSearchListItem(val viewType: Int) {
    // 搜索历史标题
    data class HistoryHeader(
        val title: String = "全部历史 >"
    ) : ChannelSearchListItem(TYPE_HISTORY_HEADER)
    
    // 搜索历史项
    data class HistoryItem(
        val historyInfo: HistoryInfoItem
    ) : ChannelSearchListItem(
        TYPE_HISTORY
    )
    
    // 搜索建议项
    data class SuggestionItem(
        val content: String,
        val highlightKeyword: String
    ) : ChannelSearchListItem(TYPE_SUGGESTION)
    
    // 空状态项
    data class EmptyItem(
        val message: String
    ) : ChannelSearchListItem(TYPE_EMPTY)
    
    // 历史记录空状态项
    data class HistoryEmptyItem(
        val title: String = "Hi 我是你的医学AI助手",
        val subTitle: String = "最新权威医学内容任意搜"
    ) : ChannelSearchListItem(TYPE_HISTORY_EMPTY)

    /**
     * The five codes are distinct, and a new row type needs its own unused value here.
     */
    companion object {
        const val TYPE_HISTORY_HEADER = 0
        const val TYPE_HISTORY = 1
        const val TYPE_SUGGESTION = 2
        const val TYPE_EMPTY = 3
        const val TYPE_HISTORY_EMPTY = 4
    }
}
