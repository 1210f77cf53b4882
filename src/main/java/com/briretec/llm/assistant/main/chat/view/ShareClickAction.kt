/*
 * Passes the view's messageId to onShareClick when a listener is set.
 */
package com.briretec.llm.assistant.main.chat.view

internal class ShareClickAction(
    private val view: ChatAnswerView,
) : () -> Unit {
    override fun invoke() {
        view.onShareClick?.invoke(view.messageId)
    }
}
