/*
 * Bundles one input file with its folder name, relative path, duration in milliseconds and SHA-256
 * string.
 */
package com.briretec.llm.assistant.main.asr.demo

import java.io.File

data class AsrFileDemoBatchInput(
    val file: File,
    val folderName: String,
    val relativePath: String,
    val durationMillis: Long,
    val sha256: String
)
