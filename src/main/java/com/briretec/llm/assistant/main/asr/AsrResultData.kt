/*
 * Pairs an optional header and payload; callers must null-check both.
 */
package com.briretec.llm.assistant.main.asr

data class AsrResultData(
    val header: AsrHeader?,
    val payload: AsrPayload?
)
