/*
 * Adapts a plain Kotlin function into an Observer. Equality and hash code follow the wrapped
 * function, so two separate wrappers of one function count as the same observer.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/** Observer that delegates to a function; equal to any function-backed observer wrapping the same function. */
internal class SearchResultTypeFragmentObserver<T>(
    private val function: Function1<T, Unit>,
) : Observer<T>, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        // Only an object that is both an Observer and a FunctionAdapter can be equal to this one.
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(t: T) { function.invoke(t) }
}
