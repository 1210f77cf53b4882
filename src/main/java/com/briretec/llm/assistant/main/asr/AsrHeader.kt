package com.briretec.llm.assistant.main.asr

/**
 * 请求/响应头结构
 */
data class AsrHeader(
    val task_id: String?,
    val event: String?,
    val attributes: Map<String, Any>?
)
