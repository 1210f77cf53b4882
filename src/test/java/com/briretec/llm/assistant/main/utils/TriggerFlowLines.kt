/*
 * A log provider that registers itself with AHLog when constructed and keeps only info lines
 * tagged "DxTriggerFlow", dropping all other levels. Construct it before the code under test logs.
 */
package com.briretec.llm.assistant.main.utils

import com.briretec.client.config.provider.ILogProvider
import com.taobao.diandian.util.AHLog

/** Keeps the trigger-flow lines (TriggerFlowLogger's "DxTriggerFlow" tag) the app writes through AHLog's provider. */
class TriggerFlowLines : ILogProvider {
    /**
     * Logs may come from other threads. The list is synchronized, and has() still locks it,
     * because iterating a synchronized list needs the lock.
     */
    val lines: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        AHLog.setAHLogProvider(this)
    }

    fun has(text: String): Boolean = synchronized(lines) { lines.any { it.contains(text) } }

    override fun i(tag: String, msg: String) { if (tag == "DxTriggerFlow") lines += msg }
    /**
     * The eventId form goes through the same tag filter.
     */
    override fun i(tag: String, eventId: String, msg: String) = i(tag, msg)
    override fun d(tag: String, msg: String) = Unit
    override fun d(tag: String, eventId: String, msg: String) = Unit
    override fun v(tag: String, msg: String) = Unit
    override fun v(tag: String, eventId: String, msg: String) = Unit
    override fun w(tag: String, msg: String) = Unit
    override fun w(tag: String, msg: String, e: Throwable) = Unit
    override fun w(tag: String, eventId: String, msg: String) = Unit
    override fun e(tag: String, msg: String) = Unit
    override fun e(tag: String, msg: String, e: Throwable) = Unit
    override fun e(tag: String, eventId: String, msg: String) = Unit
}
