/*
 * Receives an error message, ends the page loading state with postValue, then shows the message as
 * a toast.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.utils.toast

internal class AIAnswerChatActivityHandleShareAll42(
    private val activity: AIAnswerChatActivity
) : (String) -> Unit {
    override fun invoke(error: String) {
        activity.getViewModel().pageLoading.postValue(false)
        toast(error)
    }
}
