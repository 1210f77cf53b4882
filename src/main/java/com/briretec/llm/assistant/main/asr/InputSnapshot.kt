package com.briretec.llm.assistant.main.asr

/**
 * 输入框文本快照
 */
data class InputSnapshot(
    val text: String,
    val cursorPosition: Int
)
