package com.briretec.llm.assistant.main.qa

import android.animation.ValueAnimator
import android.view.View

class AIAnswerAnimatorListener(
    val view: View,
    val classId: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // classId picks which of the view model's update callbacks this listener forwards to
        when (classId) {
            // Only 0 selects animationUpdate0; every other classId, including negatives, falls
            // through to animationUpdate1.
            0 -> AIAnswerViewModel.animationUpdate0(view, animation)
            else -> AIAnswerViewModel.animationUpdate1(view, animation)
        }
    }
}
