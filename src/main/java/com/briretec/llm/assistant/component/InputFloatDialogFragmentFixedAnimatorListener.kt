/*
 * Animator update listener that passes two integers captured at construction, plus the fragment
 * and the running animation, to a single static fragment handler on every frame.
 */
package com.briretec.llm.assistant.component

import android.animation.ValueAnimator

internal class InputFloatDialogFragmentFixedAnimatorListener(private val fragment: InputFloatDialogFragment, private val first: Int, private val second: Int) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    InputFloatDialogFragment.setKeyboardAnimStatic1Update38(first, second, fragment, animation)
  }
}
