/*
 * Defines what a demo engine that transcribes a local audio file must provide, plus a factory that
 * builds the implementation for a chosen engine type.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.asr.AsrEngine

import java.io.File

/** demo 专用识别引擎接口：只支持“本地音频文件转写”场景。 */
interface AsrFileDemoRecognitionEngine {

    /**
     * Does nothing by default, so engines with no warm-up work need not override it.
     */
    fun preloadEngine() = Unit

    fun validateAudioFile(audioInfo: AsrAudioFileInfo): String?

    fun startFromFile(audioFile: File, callback: AsrEngine.Callback): Boolean

    fun stop(waitForResult: Boolean)

    fun release()
}

/**
 * The exhaustive when means a new enum entry won't compile until it is mapped to an engine here.
 */
fun createAsrFileDemoRecognitionEngine(type: AsrFileDemoEngineType): AsrFileDemoRecognitionEngine {
    return when (type) {
        AsrFileDemoEngineType.FUN_ASR -> FunAsrFileDemoRecognitionEngine()
        AsrFileDemoEngineType.VOLCENGINE_FILE -> VolcengineAsrFileDemoEngine()
    }
}
