/*
 * Passes each error info string unchanged to the activity's onErrorInfo through a (String) ->
 * Unit.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.onErrorInfo].
 */
internal class AIAnswerActivityOnErrorInfo(private val activity: AIAnswerActivity) : Function1<String, Unit> {
    override fun invoke(errorInfo: String) {
        activity.onErrorInfo(errorInfo)
    }
}
