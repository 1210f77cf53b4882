package com.briretec.llm.assistant.main.chat.view

import com.briretec.llm.assistant.main.utils.removeLongListener

/**
 * Same flow as the recycler long press, but passes false rather than true as the third argument to
 * enterTextSelectionMode; the callback adds back both long-click listeners that the last two lines
 * remove.
 */
internal class TvQueryLongClickAction(
    private val view: ChatAnswerView,
    private val rawX: Int,
    private val rawY: Int,
) : () -> Unit {
    override fun invoke() {
        view.enterTextSelectionMode(rawX.toFloat(), rawY.toFloat(), false) {
            view.addRecycleViewLongClick()
            view.addTvQueryLongClick()
        }
        view.removeRecycleViewLongClick()
        view.tvUserChat.removeLongListener()
    }
}
