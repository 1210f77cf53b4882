/*
 * Scrolls the chat to the bottom whenever a Unit signal arrives. The scroll is posted to the
 * RecyclerView's message queue instead of running immediately.
 */
package com.briretec.llm.assistant.main.chat

internal class InitObserversScrollHandler(private val activity: AIAnswerChatActivity) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        activity.recyclerView.post { scrollToBottomAction(activity) }
    }
    companion object {
        fun scrollToBottomAction(activity: AIAnswerChatActivity) = activity.scrollToBottom()
    }
}
