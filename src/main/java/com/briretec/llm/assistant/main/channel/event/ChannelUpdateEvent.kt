package com.briretec.llm.assistant.main.channel.event

import com.briretec.llm.assistant.main.channel.ChannelItem

/**
 * 频道更新事件，用于通知频道列表发生变化
 */
class ChannelUpdateEvent(
    val myChannels: List<ChannelItem>,
    val timestamp: Long = System.currentTimeMillis()
)
