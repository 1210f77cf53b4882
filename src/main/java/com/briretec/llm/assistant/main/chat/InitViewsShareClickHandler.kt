/*
 * Forwards a share click to the activity's handleShareClick with its default arguments, ignoring
 * the Context.
 */
package com.briretec.llm.assistant.main.chat

import android.content.Context

internal class InitViewsShareClickHandler(private val activity: AIAnswerChatActivity) : (Context) -> Unit {
    override fun invoke(it: Context) {
        activity.handleShareClick()
    }
}
