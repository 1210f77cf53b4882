package com.briretec.llm.assistant.main.channel

/**
 * 频道项
 */
data class ChannelItem(
    val id: String,
    val name: String,
    val section: ChannelSection,
    val icon: String? = null,
    val isFixed: Boolean = false, // 固定频道
    val subjectConditionsValue: String = "",
    val subjectConditionsKey: String=""
)
