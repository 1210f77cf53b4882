/*
 * Cancels voice input on the chat activity by clearing the send flag, hiding the overlay and
 * stopping recognition.
 */
package com.briretec.llm.assistant.main.chat

internal class CancelVoiceCallback(private val activity: AIAnswerChatActivity) :
    () -> Unit {

    override fun invoke() {
        activity.isSendVoice = false
        activity.voiceOverlay.hideVoiceOverlay(activity.inputView)
        activity.asrController.stopAsr()
    }
}
