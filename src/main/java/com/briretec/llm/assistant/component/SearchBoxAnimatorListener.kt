/*
 * Runs the optional onStart callback when the animation begins and clears the fragment's
 * isFirstEnter flag when it ends; cancel and repeat do nothing.
 */
package com.briretec.llm.assistant.component

import android.animation.Animator

internal class SearchBoxAnimatorListener(
    private val onStart: (() -> Unit)?,
    private val fragment: InputFloatDialogFragment
) : android.animation.Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        onStart?.invoke()
    }

    override fun onAnimationEnd(animation: Animator) {
        // Android also calls onAnimationEnd after a cancel, so the flag is cleared either way.
        fragment.isFirstEnter = false
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
