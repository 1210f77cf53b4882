package com.briretec.llm.assistant.main.channel

/**
 * 频道分区
 */
enum class ChannelSection {
    /**
     * Declaration order sets the ordinals, MY as 0 and MORE as 1.
     */
    MY,    // 我的频道
    MORE   // 更多频道
}
