package com.briretec.llm.assistant.main.views

import android.animation.ValueAnimator

/** Shared animator listener; [classId] picks which of the dialog's animation handlers runs. */
class AiAnswerQuoteListBottomDialogAnimatorUpdateListener(
    val dialog: AiAnswerQuoteListBottomDialog,
    val classId: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Only classId 0 runs the first handler; any other value, including negatives, falls
        // through to the second.
        when (classId) {
            0 -> AiAnswerQuoteListBottomDialog.onFirstAnimationUpdate(dialog, animator)
            else -> AiAnswerQuoteListBottomDialog.onSecondAnimationUpdate(dialog, animator)
        }
    }
}
