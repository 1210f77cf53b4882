/*
 * Adapts the activity's quoteMoreClick to a no-argument callback run on each invocation.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.quoteMoreClick].
 */
internal class AIAnswerActivityQuoteMoreClick(private val activity: AIAnswerActivity) : Function0<Unit> {
    override fun invoke() {
        activity.quoteMoreClick()
    }
}
