/*
 * Defers one of three engine calls as a Runnable. The engine and both arguments are stored untyped
 * and cast back inside run(). classId 0 targets AsrFileDemoEngine, while 1 and every other value
 * target VolcengineAsrFileDemoEngine, so the creator must pass types that match the chosen case.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.asr.AsrEngine

// Runnable shared by several engine tasks; classId selects which one runs.
class AsrFileDemoEngineLambda4(
    val engine: AsrEngine,
    val sessionId: Int,
    val first: Any?,
    val second: Any?,
    val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            // A mismatched engine or argument type throws ClassCastException here, when the task
            // runs, not when it is built.
            0 -> AsrFileDemoEngine.startWithInputMode(
                engine as AsrFileDemoEngine, sessionId,
                first as AsrFileDemoEngine.AudioInputMode, second as AsrEngine.Callback
            )
            // first is cast only to a star-projected Function1, so its parameter and return types
            // are not checked at this point.
            1 -> VolcengineAsrFileDemoEngine.runWithResultHandler(
                engine as VolcengineAsrFileDemoEngine, sessionId,
                first as Function1<*, *>, second as AsrEngine.Callback
            )
            else -> VolcengineAsrFileDemoEngine.applyResultPair(
                engine as VolcengineAsrFileDemoEngine, sessionId,
                first as Pair<*, *>, second as String
            )
        }
    }
}
