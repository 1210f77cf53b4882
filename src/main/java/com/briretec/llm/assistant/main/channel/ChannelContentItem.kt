/*
 * Holds one content entry: id and title required, every other field defaulted.
 */
package com.briretec.llm.assistant.main.channel

data class ChannelContentItem(
    val id: String,
    val title: String,
    val content: String? = null,
    val imageUrl: String? = null,
    val type: ContentType = ContentType.ARTICLE,
    val timestamp: Long = 0
)
