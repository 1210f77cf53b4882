package com.briretec.llm.assistant.main.channel

/**
 * 频道内容项类型
 */
enum class ContentType {
    /**
     * Declaration order sets the ordinals 0 to 3.
     */
    ARTICLE,    // 文章类型
    VIDEO,      // 视频类型
    QUESTION,   // 问答类型
    NEWS        // 资讯类型
}
