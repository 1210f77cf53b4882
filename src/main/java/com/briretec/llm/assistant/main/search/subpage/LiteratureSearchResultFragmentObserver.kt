/*
 * Adapts a Kotlin lambda to a LiveData Observer and passes each new value straight to it.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class LiteratureSearchResultFragmentObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(value: T) = function(value)
    /**
     * Two adapters are equal when they wrap the same function, and hashCode uses that same
     * function, so equality and hashing agree.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode() = functionDelegate.hashCode()
    override val functionDelegate = function
}
