/*
 * Dialog texts. Each defaults to empty, which the consumer's isValid rejects.
 */
package com.briretec.llm.assistant.main.notice

data class OpenNotificationMaterial(
    val title: String = "",
    val body: String = "",
    val confirmText: String = "",
    val cancelText: String = ""
)
