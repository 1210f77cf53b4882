/*
 * Wraps a deferred call to one of AsrFileDemoEngine's static text helpers so it can be posted as a
 * Runnable. The constructor used decides which helper run() calls. Every argument is captured at
 * construction and passed through unchanged.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.asr.AsrEngine

// Runnable shared by two engine tasks; classId selects which one runs.
class AsrFileDemoEngineLambda2 : Runnable {
    val classId: Int
    val engine: AsrFileDemoEngine
    val sessionId: Int
    val callback: AsrEngine.Callback
    val text: String
    val flag: Boolean

    /**
     * Putting text before flag sets classId to 1, so run() calls postTextUpdate.
     */
    constructor(engine: AsrFileDemoEngine, sessionId: Int, callback: AsrEngine.Callback, text: String, flag: Boolean) {
        this.classId = 1
        this.engine = engine
        this.sessionId = sessionId
        this.callback = callback
        this.text = text
        this.flag = flag
    }

    override fun run() {
        when (classId) {
            0 -> AsrFileDemoEngine.postTextResult(engine, sessionId, callback, text, flag)
            else -> AsrFileDemoEngine.postTextUpdate(engine, sessionId, callback, text, flag)
        }
    }

    /**
     * Putting flag before text sets classId to 0, which sends run() to postTextResult, so swapping
     * the two arguments at a call site changes which helper runs.
     */
    constructor(engine: AsrFileDemoEngine, sessionId: Int, callback: AsrEngine.Callback, flag: Boolean, text: String) {
        this.classId = 0
        this.engine = engine
        this.sessionId = sessionId
        this.callback = callback
        this.flag = flag
        this.text = text
    }
}
