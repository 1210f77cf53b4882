/*
 * Two payload kinds a chat message update can carry: a new AI message state or a share-enabled
 * flag.
 */
package com.briretec.llm.assistant.main.chat.adapter

import com.briretec.llm.assistant.main.chat.model.AIMessageState

sealed class ChatMessagePayload {
    data class StateUpdate(val state: AIMessageState) : ChatMessagePayload()
    data class ShareStateUpdate(val enable: Boolean) : ChatMessagePayload()
}
