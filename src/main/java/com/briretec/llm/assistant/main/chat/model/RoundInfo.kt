package com.briretec.llm.assistant.main.chat.model

/**
 * Round index info
 */
data class RoundInfo(
    val roundId: String,        // Round unique identifier
    val roundIndex: Int         // Round index
)
