/*
 * Runs one start attempt for a generation. It aborts if the engine is released or superseded,
 * initializes synchronously, then starts the dialog or reports a failure on the main handler.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.asr.AsrEngine
import com.taobao.diandian.util.AHLog

private const val TAG = "AsrFileDemoEngine"

internal fun startInternal(engine: AsrFileDemoEngine, currentGen: Int, callback: AsrEngine.Callback) {
    if (engine.isReleased.get() || currentGen != engine.engineGeneration.get()) {
        AHLog.Logw(TAG, "Start cancelled: generation mismatch")
        return
    }

    val tokenOk = engine.initializeSync()
    if (!tokenOk) {
        // isStarting is cleared only when no newer start has bumped the generation.
        if (currentGen == engine.engineGeneration.get()) engine.isStarting.set(false)
        engine.mainHandler.post {
            // The checks are repeated inside the post because state can change before it runs.
            if (!engine.isReleased.get() && !engine.isStopped.get() &&
                currentGen == engine.engineGeneration.get()
            ) {
                callback.onStateChanged(false)
                callback.onError(-1, "语音服务初始化失败，请稍后再试")
            }
        }
        return
    }

    engine.startDialog(currentGen)
}
