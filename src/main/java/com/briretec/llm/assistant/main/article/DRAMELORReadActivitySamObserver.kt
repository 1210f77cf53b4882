/*
 * Adapts a one-argument function to a LiveData Observer and forwards each changed value to that
 * function.
 */
package com.briretec.llm.assistant.main.article

import androidx.lifecycle.Observer

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

internal class DRAMELORReadActivitySamObserver(private val function: Function1<Any?, Unit>): Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
    /**
     * Two observers are equal only when both are FunctionAdapters wrapping the same function, so
     * equal wrappers also share a hashCode.
     */
    override fun equals(other: Any?): Boolean = when (other) {
            is Observer<*> -> other is FunctionAdapter && this.functionDelegate == other.functionDelegate
            else -> false
        }
    override fun hashCode(): Int = this.functionDelegate.hashCode()
    override val functionDelegate: Function<*> get() = function
}
