/*
 * Holds an engine, a session id and a callback, and when run forwards them to a static helper
 * picked by classId. Values 0, 1 and 2 each map to one helper, and any other value, negatives
 * included, falls through to postCallbackCompletion.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.asr.AsrEngine

// Runnable shared by several engine tasks; classId selects which one runs.
class AsrFileDemoEngineLambda3(
    val engine: AsrFileDemoEngine,
    val sessionId: Int,
    val callback: AsrEngine.Callback,
    val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            0 -> AsrFileDemoEngine.postCallbackEvent(engine, sessionId, callback)
            1 -> StartInternalTask.postStartEvent(engine, sessionId, callback)
            2 -> AsrFileDemoEngine.postCallbackUpdate(engine, sessionId, callback)
            else -> AsrFileDemoEngine.postCallbackCompletion(engine, sessionId, callback)
        }
    }
}
