package com.briretec.llm.assistant.main.chat.plugin

/**
 * 表格标题变化的局部刷新 payload：只更新表格标题，不重建表格。
 */
data class TitleChangePayload(
    val title: String?
)
