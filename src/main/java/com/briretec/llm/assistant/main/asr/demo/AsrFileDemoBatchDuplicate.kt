/*
 * Holds a relative path, the path it duplicates, and a SHA-256 string.
 */
package com.briretec.llm.assistant.main.asr.demo

data class AsrFileDemoBatchDuplicate(
    val relativePath: String,
    val duplicateOf: String,
    val sha256: String
)
