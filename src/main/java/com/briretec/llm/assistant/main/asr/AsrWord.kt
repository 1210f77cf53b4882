/*
 * One recognized word with timing, text, punctuation and a fixed flag.
 */
package com.briretec.llm.assistant.main.asr

data class AsrWord(
    val begin_time: Long?,
    val end_time: Long?,
    val text: String?,
    val punctuation: String?,
    val fixed: Boolean?
)
