/*
 * Fills an exposure-tracking map for one message from the activity's shared parameters plus that
 * message's id, send type and trace id.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.model.MessageLoadType

internal class AIAnswerChatActivityExposureFirstToken21(
    private val activity: AIAnswerChatActivity,
    private val messageId: String,
    private val msgType: MessageLoadType,
    private val globalTraceId: String?
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(trackExposure: MutableMap<String, String>) {
        trackExposure.putAll(activity.getTrackParams())
        trackExposure["message_id"] = messageId
        trackExposure["msg_send_type"] = msgType.type
        // question_id gets the same value as message_id.
        trackExposure["question_id"] = messageId
        // A null trace id is stored as an empty string, so the key is always written.
        trackExposure["globalTraceId"] = globalTraceId ?: ""
    }
}
