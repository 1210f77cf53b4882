/*
 * Holds a chat message model: a sealed base type with session and round keys, and one subtype,
 * AIMessage, built around an AIMessageState. The message's content comes from the state's
 * extractContent. Chunk data, references and related documents are read from the state only when
 * it is Finished, and otherwise fall back to null, zero or an empty list. A new state is applied
 * by copyWithState, which returns a new message and leaves the old one as it was.
 */
package com.briretec.llm.assistant.main.chat.model

import com.briretec.llm.assistant.main.network.model.ChatImageInfo
import com.briretec.llm.assistant.main.network.model.ChunkData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem

/**
 * Of the shared keys, only sessionId is a var, so it can be reassigned on an existing message.
 */
sealed class ChatMessage {
    abstract val id: String

    abstract var sessionId: String

    abstract val timestamp: Long

    abstract val roundId: String

    abstract val roundIndex: Int

    /**
     * state defaults to Loading and is a val. Progress is therefore shown by replacing the whole
     * message, while the var fields can be changed in place.
     */
    data class AIMessage(
        override val id: String,
        override var sessionId: String,
        override val timestamp: Long,
        override val roundId: String,
        override  val roundIndex: Int,
        var serverMessageId: String? = null,
        var globalTraceId: String? = null,
        val state: AIMessageState = AIMessageState.Loading,
        val traceId: String? = null,
        val userChat: String? = null,
        val chatImageInfoList: List<ChatImageInfo>? = null,
        val msgType: MessageLoadType,
        var isNeedSetHeight: Boolean = false,
        var isLastData: Boolean = false,
        var auxiliaryGeneration: Boolean? = null,
        var isClinicalHardCase: Boolean? = null

    ) : ChatMessage() {

        /**
         * The data-class copy carries over every other field, including var fields set earlier
         * such as serverMessageId.
         */
        fun copyWithState(newState: AIMessageState): AIMessage = copy(state = newState)

        // Get chunkData
        val chunkData: ChunkData?
            get() = when (state) {
                is AIMessageState.Finished -> state.chunkData
                else -> null
            }

        // Get content
        val content: String?
            get() = state.extractContent()

        // Get references
        val references: List<MultiSearchItem>?
            get() = when (state) {
                is AIMessageState.Finished -> state.references
                else -> null
            }

        // Get relation number
        val relationDocCount: Int
            get() = when (state) {
                is AIMessageState.Finished -> state.relationDocCount
                else -> 0
            }

        // Get relation list
        val relationDocList: List<MultiSearchItem>
            get() = when (state) {
                is AIMessageState.Finished -> state.relationDocList ?: emptyList()
                else -> emptyList()
            }

        // Is terminal state
        val isTerminalState: Boolean
            get() = state.isTerminal()
    }
}
