/*
 * Touch listener that hands touch events to one of two static fragment handlers by kind, returning
 * the handler's result as whether the event was consumed.
 */
package com.briretec.llm.assistant.component

import android.view.MotionEvent
import android.view.View

internal class InputFloatDialogFragmentTouchListener(private val fragment: InputFloatDialogFragment,
    private val kind: Int) : View.OnTouchListener {
  override fun onTouch(v: View, event: MotionEvent): Boolean = when (kind) {
    0 -> InputFloatDialogFragment.setShouldGoneOnKeyBoardHideTouch16(fragment, v, event)
    else -> InputFloatDialogFragment.setOnTouchListenerTouch45(fragment, v, event)
  }
}
