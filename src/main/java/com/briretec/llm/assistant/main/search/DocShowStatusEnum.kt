/*
 * Defines eight constants, each pairing a type string identical to its own name with Chinese
 * display text and a sequential index running 0 through 7.
 */
package com.briretec.llm.assistant.main.search

enum class DocShowStatusEnum(val type: String, val text: String, val index: Int) {
    // 显示下载原文
    SHOW_DOWNLOAD("SHOW_DOWNLOAD", "显示下载原文", 0),

    // 显示加入知识库、AI研读
    SHOW_KNOWLEDGE("SHOW_KNOWLEDGE", "显示加入知识库、AI研读", 1),

    // 不显示
    SHOW_NONE("SHOW_NONE", "不显示", 2),

    // AI研读
    SHOW_AIREAD("SHOW_AIREAD", "AI研读", 3),

    SHOW_SEND_PC("SHOW_SEND_PC", "发送到PC", 4),

    SHOW_AI_SUMMARY("SHOW_AI_SUMMARY", "显示AI研读总结", 5),

    SHOW_SOURCE("SHOW_SOURCE", "显示阅读原文", 6),

    SHOW_SHARE("SHOW_SHARE", "分享", 7),
}
