/*
 * Shows each string it receives as a toast message.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.utils.toast

internal object AIAnswerChatActivityHandleScreenshotShare3 : (String) -> Unit {
    override fun invoke(it: String) {
        toast(it)
    }
}
