/*
 * Adapts the activity's handleShareAll to a no-argument callback that runs it each time it is
 * invoked.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.handleShareAll].
 */
internal class AIAnswerActivityHandleShareAll(private val activity: AIAnswerActivity) : Function0<Unit> {
    override fun invoke() {
        activity.handleShareAll()
    }
}
