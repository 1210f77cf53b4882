/*
 * Supplies the activity's messageId on demand, reading the property at each call rather than once.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.getMessageId].
 */
internal class AIAnswerActivityGetMessageId(private val activity: AIAnswerActivity) : Function0<String> {
    override fun invoke(): String {
        return activity.messageId
    }
}
