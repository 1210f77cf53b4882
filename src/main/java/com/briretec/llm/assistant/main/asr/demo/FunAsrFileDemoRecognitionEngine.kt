/*
 * Adapts AsrFileDemoEngine to the AsrFileDemoRecognitionEngine interface by forwarding engine
 * calls to a private delegate.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.asr.AsrEngine
import java.io.File

internal class FunAsrFileDemoRecognitionEngine : AsrFileDemoRecognitionEngine {
    private val delegate = AsrFileDemoEngine()

    override fun preloadEngine() {
        delegate.preloadEngine()
    }

    override fun startFromFile(audioFile: File, callback: AsrEngine.Callback): Boolean {
        return delegate.startFromFile(audioFile, callback)
    }

    override fun stop(waitForResult: Boolean) {
        delegate.stop(waitForResult)
    }

    override fun release() {
        delegate.release()
    }

    /**
     * Returning null means no validation error, so every file is accepted.
     */
    override fun validateAudioFile(audioInfo: AsrAudioFileInfo): String? {
        return null
    }
}
