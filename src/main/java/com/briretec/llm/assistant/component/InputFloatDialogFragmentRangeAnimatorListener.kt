/*
 * Animator update listener that carries four integers and the fragment into one of two static
 * handlers chosen by kind; kind 0 selects the first, and any other value selects the second.
 */
package com.briretec.llm.assistant.component

import android.animation.ValueAnimator

internal class InputFloatDialogFragmentRangeAnimatorListener(
  private val first: Int,
  private val second: Int,
  private val third: Int,
  private val fourth: Int,
  private val fragment: InputFloatDialogFragment,
  private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when (kind) {
      0 -> InputFloatDialogFragment.setKeyboardAnimStaticUpdate37(first, second, third, fourth, fragment, animation)
      else -> InputFloatDialogFragment.updateKeyBoardUIUpdate36(first, second, third, fourth, fragment, animation)
    }
  }
}
