/*
 * Supplies a callback that does nothing when invoked.
 */
package com.briretec.llm.assistant.main.chat

internal object AIAnswerChatActivityHandleScreenshotShare4 : () -> Unit {
    override fun invoke() {
    }
}
