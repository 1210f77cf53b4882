package com.briretec.llm.assistant.main.chat.stream

import com.briretec.llm.assistant.main.chat.model.ChatMessage
import kotlinx.coroutines.flow.Flow

/**
 * 流式问答服务：发送一轮提问并以 [ChatStreamEvent] 流返回回答。
 */
interface IChatStreamService {

    /** 当前会话 id（服务端返回后才有值） */
    val sessionId: String

    suspend fun createSession(): ChatResult<String>

    suspend fun getHistoryMessages(sessionId: String): ChatResult<List<ChatMessage>>

    /** 通知服务端停止生成当前回答 */
    fun stopRequest()

    fun sendMessage(
        sessionId: String,
        message: String,
        list: List<String>,
        asrOssKeyList: List<String>?
    ): Flow<ChatStreamEvent>

    /** 取消当前流 */
    fun cancel(isManual: Boolean)
}
