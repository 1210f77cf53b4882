/*
 * Wraps a lambda as a LiveData Observer and forwards each onChanged value to it. Equality comes
 * from the wrapped function, so two wrappers around the same lambda compare equal.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 把 Kotlin lambda 适配为 LiveData 的 Observer，
 * equals / hashCode 以被包装的函数为准。
 */
internal class ObserverFunctionAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function<*> get() = function
    override fun equals(other: Any?): Boolean {
        // Another Observer that is also a FunctionAdapter is equal if its delegate matches; any
        // other object is unequal, which matches hashCode.
        return if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }
    }
    override fun hashCode(): Int = functionDelegate.hashCode()
    override fun onChanged(t: Any?) {
        function(t)
    }
}
