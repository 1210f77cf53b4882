/*
 * Carries a batch run's summary: the Markdown report, counts, output files, optional error, status
 * and whether it was saved.
 */
package com.briretec.llm.assistant.main.asr.demo

import java.io.File

data class AsrFileDemoBatchOutcome(
    val markdown: String,
    val totalCount: Int,
    val completedCount: Int,
    val successCount: Int,
    val failureCount: Int,
    val jsonFile: File,
    val markdownFile: File,
    val batchError: String?,
    val status: AsrFileDemoBatchStatus,
    val isSaved: Boolean,
)
