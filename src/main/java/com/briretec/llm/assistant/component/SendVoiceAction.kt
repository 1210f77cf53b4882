/*
 * Finishes voice input for sending: it sets isSendVoice, hides the overlay and stops recognition.
 * It then calls switchVoiceToKeywordAndVoice only when initialMode is VOICE.
 */
package com.briretec.llm.assistant.component

class SendVoiceAction(
    private val fragment: InputFloatDialogFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.isSendVoice = true
        fragment.voiceOverlay.hideVoiceOverlay(fragment.searchBox)
        fragment.asrController.stopAsr()

        if (fragment.initialMode == InputFloatDialogFragment.Mode.VOICE) {
            fragment.switchVoiceToKeywordAndVoice()
        }
    }
}
