/*
 * Wraps a one-argument Kotlin function as a LiveData Observer and passes each changed value
 * straight to it.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class DrawerMineFragmentObserver constructor(
  private val function: Function1<Any?,
    Unit>,
) : Observer<Any?>, FunctionAdapter {
  override val functionDelegate: Function<Unit>
    get() = function

  override fun onChanged(value: Any?) {
    function(value)
  }

  /**
   * Two wrappers of the same function compare equal, so any lookup that uses equals treats them as
   * one observer; hashCode below follows the same rule.
   */
  override fun equals(other: Any?): Boolean {
    return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
  }

  override fun hashCode(): Int {
    return functionDelegate.hashCode()
  }
}
