/*
 * Lets a Kotlin function act as a LiveData Observer, passing each changed value straight to it.
 * Equality and hashing go through the wrapped function, so two adapters around equal functions
 * compare equal.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class GuidelineSearchResultFragmentObserverAdapter(
    private val function: Function1<Any?, Unit?>
) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function<*> = function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return functionDelegate == other.functionDelegate
    }

    override fun hashCode() = functionDelegate.hashCode()
}
