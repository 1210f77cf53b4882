/*
 * Receives batch events: scanning of an input directory, progress updates and a finished outcome.
 */
package com.briretec.llm.assistant.main.asr.demo

import java.io.File

interface AsrFileDemoBatchListener {
    fun onScanning(inputDirectory: File)
    fun onProgress(progress: AsrFileDemoBatchProgress)
    fun onFinished(outcome: AsrFileDemoBatchOutcome)
}
