/*
 * Forwards the isExpanded and fromClick flags, in that order and unchanged, to the activity's
 * onCheckChangeSummary.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.onCheckChangeSummary].
 */
internal class AIAnswerActivityOnCheckChangeSummary(private val activity: AIAnswerActivity) : Function2<Boolean, Boolean, Unit> {
    override fun invoke(isExpanded: Boolean, fromClick: Boolean) {
        activity.onCheckChangeSummary(isExpanded, fromClick)
    }
}
