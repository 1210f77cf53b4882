/*
 * Holds the demo's UI state as one immutable value: stage, chosen engine, prepared file, result
 * text and optional error.
 */
package com.briretec.llm.assistant.main.asr.demo

data class AsrFileDemoUiState(
    val stage: AsrFileDemoStage = AsrFileDemoStage.IDLE,
    val engineType: AsrFileDemoEngineType = AsrFileDemoEngineType.FUN_ASR,
    val selectedFile: PreparedAsrAudioFile? = null,
    val resultText: String = "",
    val errorMessage: String? = null,
)
