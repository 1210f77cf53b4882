/*
 * Immutable per-file record of a batch run: the file's location and SHA-256 string, audio
 * duration, optional timings, status, result text or error, and how many attempts it took.
 */
package com.briretec.llm.assistant.main.asr.demo

data class AsrFileDemoBatchResult(
    val sequence: Int,
    val folderName: String,
    val fileName: String,
    val relativePath: String,
    val sha256: String,
    val audioDurationMs: Long,
    val startupLatencyMs: Long?,
    val totalElapsedMs: Long?,
    val status: String,
    val resultText: String,
    val errorMessage: String?,
    val attempts: Int,
    val firstFailureMessage: String?,
)
