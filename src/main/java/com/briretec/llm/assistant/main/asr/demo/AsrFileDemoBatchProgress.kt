/*
 * Immutable snapshot of a batch run's progress: completed, success and failure counts, plus the
 * current file and attempt.
 */
package com.briretec.llm.assistant.main.asr.demo

data class AsrFileDemoBatchProgress(
    val completedCount: Int,
    val totalCount: Int,
    val successCount: Int,
    val failureCount: Int,
    val currentFileName: String?,
    val currentAttempt: Int,
)
