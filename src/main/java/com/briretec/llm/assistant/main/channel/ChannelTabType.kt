/*
 * Defines the channel tabs, each pairing display text with a tab position and an article type
 * string, and maps each tab to its search type.
 */
package com.briretec.llm.assistant.main.channel

import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.search.SearchType

/**
 * 频道Tab类型枚举
 */
enum class ChannelTabType(
    val title: String,
    val menuText: String,
    val index: Int,
    val type: String
) {
    /**
     * Declaration order differs from index: GUIDELINE is position 0, so values() order is not tab
     * order.
     */
    LITERATURE(title = "文献", menuText = "文献", index = 1, type = ArticleType.LITERATURE.value),
    GUIDELINE(title = "临床指南", menuText = "临床指南", index = 0, type = ArticleType.GUIDELINE.value),
    DRUG(title = "临床用药", menuText = "临床用药", index = 2, type = ArticleType.DRUG.value);
    
    companion object {
        fun fromIndex(index: Int): ChannelTabType {
            // Unknown input falls back to GUIDELINE, for example fromIndex(5) or fromType with an
            // unmatched string.
            return values().find { it.index == index } ?: GUIDELINE
        }
        
        fun fromType(type: String): ChannelTabType {
            return values().find { it.type == type } ?: GUIDELINE
        }
    }
    
    /**
     * 根据ChannelTabType转换为SearchType
     */
    fun toSearchType(): SearchType {
        return when (this) {
            LITERATURE -> SearchType.LITERATURE
            GUIDELINE -> SearchType.GUIDELINE
            DRUG -> SearchType.DRUG
        }
    }
}
