/*
 * Adapts the activity's onClickAllReferences to a no-argument callback invoked once per call.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.onClickAllReferences].
 */
internal class AIAnswerActivityOnClickAllReferences(private val activity: AIAnswerActivity) : Function0<Unit> {
    override fun invoke() {
        activity.onClickAllReferences()
    }
}
