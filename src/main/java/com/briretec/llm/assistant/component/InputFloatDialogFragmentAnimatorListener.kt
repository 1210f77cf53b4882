/*
 * Adapts a ValueAnimator update callback onto one of several static update handlers on
 * InputFloatDialogFragment, choosing the handler by an integer kind fixed at construction, so one
 * listener class can stand in for several separate lambdas.
 */
package com.briretec.llm.assistant.component

import android.animation.ValueAnimator

internal class InputFloatDialogFragmentAnimatorListener(private val fragment: InputFloatDialogFragment, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when (kind) {
      0 -> InputFloatDialogFragment.updateKeyBoardUIUpdate35(fragment, animation)
      1 -> InputFloatDialogFragment.onViewCreatedUpdate44(fragment, animation)
      2 -> InputFloatDialogFragment.onViewCreatedUpdate50(fragment, animation)
      3 -> InputFloatDialogFragment.onViewCreatedUpdate54(fragment, animation)
      4 -> InputFloatDialogFragment.onViewCreatedUpdate60(fragment, animation)
      5 -> InputFloatDialogFragment.onViewCreatedUpdate62(fragment, animation)
      6 -> InputFloatDialogFragment.onViewCreatedUpdate64(fragment, animation)
      else -> InputFloatDialogFragment.onViewCreatedUpdate42(fragment, animation)
    }
  }
}
