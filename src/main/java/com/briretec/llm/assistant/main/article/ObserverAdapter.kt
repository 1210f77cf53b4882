/*
 * Wraps a Kotlin lambda as a LiveData Observer and passes each onChanged value to it.
 */
package com.briretec.llm.assistant.main.article

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {

    override val functionDelegate: Function<*>
        get() = function

    /**
     * Equality and hash follow the wrapped function, so two adapters around the same lambda
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
