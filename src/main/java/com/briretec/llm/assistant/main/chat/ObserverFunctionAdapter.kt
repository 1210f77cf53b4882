/*
 * Wraps a Kotlin function as a LiveData Observer. Equality and hashCode come from the wrapped
 * function, so two adapters around the same function count as one observer. An object that is not
 * both an Observer and a FunctionAdapter is never equal to it.
 */
package com.briretec.llm.assistant.main.chat

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function<*> get() = function
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) { return false }
        return functionDelegate == other.functionDelegate
    }
    override fun hashCode(): Int { return functionDelegate.hashCode() }
    override fun onChanged(value: Any?) = function.invoke(value)
}
