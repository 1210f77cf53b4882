/*
 * Forwards a subscript reference tap, with its content, index and set of reference ids, unchanged
 * to onClickSubscriptReference.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.onClickSubscriptReference].
 */
internal class AIAnswerActivityOnClickSubscriptReference(private val activity: AIAnswerActivity) : Function3<String, Int, Set<String>, Unit> {
    override fun invoke(content: String, index: Int, refIds: Set<String>) {
        activity.onClickSubscriptReference(content, index, refIds)
    }
}
