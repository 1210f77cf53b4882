/*
 * Passes messageId to onShareClick when one is set, the same call a share click makes.
 */
package com.briretec.llm.assistant.main.chat.view

internal class ShareQueryAction(
    private val view: ChatAnswerView,
) : () -> Unit {
    override fun invoke() {
        view.onShareClick?.invoke(view.messageId)
    }
}
