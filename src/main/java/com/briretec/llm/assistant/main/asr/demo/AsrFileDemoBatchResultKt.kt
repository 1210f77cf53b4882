/*
 * Builds names for a batch run: the top-level folder a relative path falls under, and a JSON
 * output file named from the engine and the run's start time.
 */
@file:JvmName("AsrFileDemoBatchResultKt")

package com.briretec.llm.assistant.main.asr.demo

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun resolveAsrFileDemoBatchFolderName(
    relativePath: String,
    rootFolderName: String,
): String {
    // Backslashes become slashes and edge slashes are trimmed, so "\\a\\b.wav" and "a/b.wav" both
    // yield folder "a".
    val normalized = relativePath.replace('\\', '/').trim('/')
    val separatorIndex = normalized.indexOf('/')
    // A path with no separator, meaning a file directly in the root, falls back to rootFolderName.
    return if (separatorIndex > 0) normalized.substring(0, separatorIndex) else rootFolderName
}

internal fun resolveAsrFileDemoBatchJsonFile(
    inputDirectory: File,
    engineType: AsrFileDemoEngineType,
    startedAtEpochMs: Long,
): File {
    val enginePrefix =
        when (engineType) {
            AsrFileDemoEngineType.FUN_ASR -> "fun_asr"
            AsrFileDemoEngineType.VOLCENGINE_FILE -> "volcengine_file"
        }
    // Produces names like fun_asr_yyyyMMdd_HHmmss_SSS.json in the default time zone.
    val timestamp =
        SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
            .format(Date(startedAtEpochMs))
    return File(inputDirectory, "${enginePrefix}_$timestamp.json")
}
