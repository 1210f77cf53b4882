/*
 * One recognized sentence with timing, text, channel, end flag and words, all nullable.
 */
package com.briretec.llm.assistant.main.asr

data class AsrSentence(
    val sentence_id: Int?,
    val begin_time: Long?,
    val end_time: Long?,
    val text: String?,
    val channel_id: Int?,
    val sentence_end: Boolean?,
    val words: List<AsrWord>?
)
