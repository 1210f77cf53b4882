/*
 * Cancels voice input: marks the voice as not to be sent, hides the overlay and stops recognition.
 */
package com.briretec.llm.assistant.component

class CancelVoiceAction(
    private val fragment: InputFloatDialogFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.isSendVoice = false
        fragment.voiceOverlay.hideVoiceOverlay(fragment.searchBox)
        fragment.asrController.stopAsr()
    }
}
