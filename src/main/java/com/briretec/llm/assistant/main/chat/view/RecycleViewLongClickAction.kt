/*
 * On a long press in the recycler area, enters text selection at the press point and removes both
 * long-click listeners; the callback it passes in adds both listeners back.
 */
package com.briretec.llm.assistant.main.chat.view

import com.briretec.llm.assistant.main.utils.removeLongListener

internal class RecycleViewLongClickAction(
    private val view: ChatAnswerView,
    private val rawX: Int,
    private val rawY: Int,
) : () -> Unit {
    override fun invoke() {
        view.enterTextSelectionMode(rawX.toFloat(), rawY.toFloat(), true) {
            view.addRecycleViewLongClick()
            view.addTvQueryLongClick()
        }
        view.removeRecycleViewLongClick()
        view.tvUserChat.removeLongListener()
    }
}
