/*
 * Forwards a share click to the activity's handleShareClick with false, ignoring the given
 * Context.
 */
package com.briretec.llm.assistant.main.chat

import android.content.Context

internal class AdapterShareClickHandler(private val activity: AIAnswerChatActivity) : (Context) -> Unit {
    override fun invoke(context: Context) {
        activity.handleShareClick(false)
    }
}
