/*
 * Wraps the optional ASR output carried inside a recognition result.
 */
package com.briretec.llm.assistant.main.asr

data class AsrPayload(
    val output: AsrOutput?
)
