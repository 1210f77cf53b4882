/*
 * Schedules the activity's scroll-button visibility refresh for 300 ms later. The refresh is
 * posted through its RecyclerView, so it runs on the UI thread.
 */
package com.briretec.llm.assistant.main.chat

internal class DelayedScrollButtonUpdate(private val activity: AIAnswerChatActivity) : () -> Unit {
    override fun invoke() {
        activity.recyclerView.postDelayed({ updateScrollButtonVisibilityAction(activity) }, 300L)
    }

    companion object {
        fun updateScrollButtonVisibilityAction(activity: AIAnswerChatActivity) {
            activity.updateScrollButtonVisibility()
        }
    }
}
