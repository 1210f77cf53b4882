/*
 * Forwards speech power levels to the voice overlay, clamped to 0..1 (1.4 becomes 1).
 */
package com.briretec.llm.assistant.main.chat

internal class AIAnswerChatActivityAsrPowerListener(
    private val activity: AIAnswerChatActivity
) : (Float) -> Unit {
    override fun invoke(normalized: Float) {
        activity.voiceOverlay.updatePower(normalized.coerceIn(0f, 1f))
    }
}
