/*
 * Sets the like state on warnView, passing an empty id when messageId is null.
 */
package com.briretec.llm.assistant.main.chat.view

internal class LikeStateAction(
    private val view: ChatAnswerView,
) : () -> Unit {
    override fun invoke() {
        view.warnView?.setLikeState(view.messageId ?: "")
    }
}
