/*
 * Sends a message for the session and passes each streamed reply event to handlers keyed by the
 * placeholder message id.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.model.ChatSession
import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlinx.coroutines.flow.catch

private suspend fun AIAnswerChatViewModel.sendMessageRoutine(
    session: ChatSession,
    text: String,
    ossInfoList: List<ChatOssInfo>,
    asrOssKeyList: List<String>,
    placeholderMessageId: String,
    source: String,
) {
    repository.sendMessage(
        session.sessionId,
        text,
        ossInfoList.map { it.ossKey },
        asrOssKeyList,
    ).catch {
        handleStreamError(placeholderMessageId, it.message ?: "请求失败")
        statistics?.fail()
    }.collect {
        handleStreamEvent(placeholderMessageId, it, source)
    }
}
