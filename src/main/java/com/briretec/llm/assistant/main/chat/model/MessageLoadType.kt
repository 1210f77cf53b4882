package com.briretec.llm.assistant.main.chat.model

/**
 * type is the short code for each load kind.
 */
enum class MessageLoadType(val type: String) {
    FirstMsg("first"), // Result returned by the first message
    AppendMsg("append"), // Appended message
    HistoryMsg("his") // Historical messages
}
