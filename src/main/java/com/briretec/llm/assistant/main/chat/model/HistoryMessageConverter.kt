/*
 * Turns server history rows into finished AI chat messages for display. convertList walks the rows
 * in order, gives each a round index offset by startRoundIndex, and calls convert on it; rows that
 * convert rejects are dropped, so the result can be shorter than the input. convert parses the
 * row's JSON answer into QaChatOutData, reorders reference markers and punctuation in the answer
 * text, and builds a Finished state on a message marked as a history message.
 */
package com.briretec.llm.assistant.main.chat.model

import com.briretec.llm.assistant.main.network.model.ChatResultListData
import com.briretec.llm.assistant.main.network.model.ChunkData
import com.briretec.llm.assistant.main.network.model.QaChatOutData
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils
import com.taobao.selvodor.business.GsonHelper
import java.util.UUID

object HistoryMessageConverter {
    fun convertList(
        resultList: List<ChatResultListData>,
        startRoundIndex: Int = 0,
        sessionId: String,
        globalTraceId: String?
    ): List<ChatMessage.AIMessage> {
        if (resultList.isEmpty()) return emptyList()

        val messages = mutableListOf<ChatMessage.AIMessage>()

        resultList.forEachIndexed { index, item ->
            val roundIndex = startRoundIndex + index
            val message = convert(item, roundIndex, sessionId, globalTraceId)
            message?.let { messages.add(it) }
        }

        return messages
    }

    private fun convert(
        qaData: ChatResultListData,
        roundIndex: Int,
        sessionId: String,
        globalTraceId: String?
    ): ChatMessage.AIMessage? {
        // With no messageId from the server, a random UUID becomes the round id, while
        // serverMessageId and the state's messageId stay null.
        val validMessageId = qaData.messageId ?: UUID.randomUUID().toString()
        val aiMessageId = "ai_$validMessageId"
        val userMessageId = qaData.messageId
        val uuid = validMessageId
        // This is the time of conversion, so rows in one batch get almost the same timestamp.
        val timestamp = System.currentTimeMillis()
        val userQuery = qaData.query
        val outputContent = qaData.answer
        val aicParsedContent = if (outputContent.isNullOrBlank()) {
            null
        } else {
            GsonHelper.getInstance().fromJson(qaData.answer, QaChatOutData::class.java)
        }

        // A blank answer gives no parsed content, so the round is dropped even when it has a
        // question.
        if (aicParsedContent == null) {
            return null
        }
        if (!aicParsedContent.outputContent.isNullOrBlank()) {
            aicParsedContent.outputContent =
                MarkdownReferenceChunkUtils.swapReferenceAndPunctuation(aicParsedContent.outputContent)
        }
        // Skip rounds that have neither a question nor an answer
        if ((userQuery.isNullOrBlank() && aicParsedContent.outputContent.isNullOrBlank())) {
            return null
        }

        // The transformed text becomes the displayed content, while chunkData keeps the reordered
        // text from before this step.
        val language = MarkdownReferenceChunkUtils.transformContent(aicParsedContent.outputContent)
        // Chunk information of the answer
        val chunkData = ChunkData(
            originalContent = aicParsedContent.outputContent.orEmpty(),
            citations = aicParsedContent.citations
        )

        val messageState = AIMessageState.Finished(
            content = language,
            references = aicParsedContent.docInfoList,
            relationDocCount = aicParsedContent.relationDocCount,
            chunkData = chunkData,
            messageId = userMessageId,
            sessionId = sessionId,
            securityRemark = aicParsedContent.securityRemark,
            tableSummaryTitleList = aicParsedContent.tableSummaryTitleList,
            chunkList = aicParsedContent.chunkList
        )
        // The flag is true only when toBoolean accepts the string, meaning "true" in any case;
        // null, blank or other text gives false.
        val isAuxiliaryGeneration = aicParsedContent.auxiliaryGeneration?.let {
            if (it.isBlank()) {
                false
            } else {
                it.toBoolean()
            }
        } ?: false

        val isClinicalHardCase = aicParsedContent.isClinicalHardCase?.let {
            if (it.isBlank()) {
                false
            } else {
                it.toBoolean()
            }
        } ?: false

        return ChatMessage.AIMessage(
            id = aiMessageId,
            sessionId = sessionId,
            timestamp = timestamp,
            roundId = uuid,
            roundIndex = roundIndex,
            serverMessageId = userMessageId,
            globalTraceId = globalTraceId,
            state = messageState,
            userChat = userQuery,
            chatImageInfoList = qaData.ossInfoList,
            msgType = MessageLoadType.HistoryMsg,
            isLastData = qaData.isLatestData ?: false,
            auxiliaryGeneration = isAuxiliaryGeneration,
            isClinicalHardCase = isClinicalHardCase
        )
    }


}
