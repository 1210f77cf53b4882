/*
 * Holds one ASR result, whose recognized sentence may be null.
 */
package com.briretec.llm.assistant.main.asr

data class AsrOutput(
    val sentence: AsrSentence?
)
