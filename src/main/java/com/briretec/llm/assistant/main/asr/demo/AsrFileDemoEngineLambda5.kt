/*
 * Does the same untyped dispatch with a single argument. classId 0 passes a NativeNui to
 * AsrFileDemoEngine.runWithNui, 1 passes a Pair, and any other value passes a Callback, the last
 * two to VolcengineAsrFileDemoEngine.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.alibaba.idst.nui.NativeNui
import com.briretec.llm.assistant.main.asr.AsrEngine

// Runnable shared by several engine tasks; classId selects which one runs.
class AsrFileDemoEngineLambda5(
    val engine: AsrEngine,
    val sessionId: Int,
    val argument: Any?,
    val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            // The casts are checked only when run() executes, so a wrong type fails with
            // ClassCastException on whatever thread runs the task.
            0 -> AsrFileDemoEngine.runWithNui(engine as AsrFileDemoEngine, sessionId, argument as NativeNui)
            1 -> VolcengineAsrFileDemoEngine.applyPair(engine as VolcengineAsrFileDemoEngine, sessionId, argument as Pair<*, *>)
            else -> VolcengineAsrFileDemoEngine.runWithCallback(
                engine as VolcengineAsrFileDemoEngine, sessionId, argument as AsrEngine.Callback
            )
        }
    }
}
