/*
 * Animator update listener that passes the fragment, an animator captured at construction and the
 * animation being updated to one of three static handlers chosen by kind.
 */
package com.briretec.llm.assistant.component

import android.animation.ValueAnimator

internal class InputFloatDialogFragmentTargetAnimatorListener(private val fragment: InputFloatDialogFragment,
    private val animator: ValueAnimator, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when (kind) {
      // The captured animator and the reporting animation may be different objects, so both are
      // passed on.
      0 -> InputFloatDialogFragment.setKeyboardAnimStaticUpdate39(fragment, animator, animation)
      1 -> InputFloatDialogFragment.updateKeyBoardUIUpdate40(fragment, animator, animation)
      else -> InputFloatDialogFragment.setKeyboardAnimStatic1Update41(fragment, animator, animation)
    }
  }
}
