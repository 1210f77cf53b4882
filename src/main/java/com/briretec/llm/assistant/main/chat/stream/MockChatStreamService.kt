/*
 * Simulates a streaming chat backend with fixed delays and canned data. sendMessage returns a cold
 * flow that emits, in order: Retrieving, growing Content snapshots, ApiFinished, a final Content
 * with isEnd set, References, Recommend and Finished. A cancellation flag shared by the instance
 * is cleared when a flow starts collecting and set by cancel. The flow checks that flag between
 * steps. History loading and session creation only wait, then return an empty list or a random
 * UUID.
 */
package com.briretec.llm.assistant.main.chat.stream

import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mock 流式聊天服务，用于演示和测试
 */
class MockChatStreamService : IChatStreamService {

    /**
     * One flag for the whole instance, so cancel stops whichever flow is collecting at that
     * moment.
     */
    private val isCancelled = AtomicBoolean(false)

    override suspend fun getHistoryMessages(sessionId: String): ChatResult<List<ChatMessage>> {
        delay(300)
        return ChatResult.success(emptyList())
    }

    override suspend fun createSession(): ChatResult<String> {
        delay(500)
        return ChatResult.success(UUID.randomUUID().toString())
    }

    override val sessionId: String
        get() = TODO("Not yet implemented")

    override fun stopRequest() {
        TODO("Not yet implemented")
    }

    override fun sendMessage(
        sessionId: String,
        message: String,
        list: List<String>,
        asrOssKeyList: List<String>?
    ): Flow<ChatStreamEvent> = flow {
        // The reset runs when collection starts, not when sendMessage is called, so a cancel
        // issued before collection is discarded.
        isCancelled.set(false)
        val questionId = ""

        // 模拟思考延迟
        delay(800)
        if (isCancelled.get()) return@flow

        // 模拟检索中状态
        emit(ChatStreamEvent.Retrieving(mockDocList(), 3, sessionId, questionId))
        delay(500)
        if (isCancelled.get()) return@flow

        // 生成 mock 回复内容
        val content = getMockResponse(message)

        // 模拟流式输出 - 分块发送
        val builder = StringBuilder()
        // Each emission carries all text so far, not just the new two characters: first "这是", then
        // "这是对「". The last piece may be a single character.
        content.chunked(2).forEach { chunk ->
            if (isCancelled.get()) return@flow
            builder.append(chunk)
            delay(80) // 模拟打字效果
            emit(ChatStreamEvent.Content(
                content = builder.toString(),
                isEnd = false,
                sessionId = sessionId,
                questionId = questionId
            ))
        }

        if (isCancelled.get()) return@flow

        // API 完成
        emit(ChatStreamEvent.ApiFinished(sessionId))

        // 最终完整内容
        emit(ChatStreamEvent.Content(
            content = content,
            isEnd = true,
            sessionId = sessionId,
            questionId = questionId
        ))

        // 参考文献
        emit(ChatStreamEvent.References(mockDocList()))

        // 推荐问题
        emit(ChatStreamEvent.Recommend(listOf(
            "什么是高血压？",
            "如何预防糖尿病？",
            "感冒了怎么办？"
        )))

        // 对话结束
        emit(ChatStreamEvent.Finished())
    }

    override fun cancel(isManual: Boolean) {
        isCancelled.set(true)
    }

    private fun mockDocList(): List<MultiSearchItem> {
        return listOf(
            MultiSearchItem().apply {
                docId = "doc_001"
                titleZh = "高血压诊疗指南(2023版)"
                docType = "GUIDE_BOOK"
            },
            MultiSearchItem().apply {
                docId = "doc_002"
                titleZh = "心血管疾病预防与治疗研究进展"
                docType = "PAPER"
            },
            MultiSearchItem().apply {
                docId = "doc_003"
                titleZh = "慢性病管理临床实践指南"
                docType = "GUIDE_BOOK"
            },
        )
    }

    /**
     * The question is embedded verbatim, and the markers [1][2][3] match the three entries from
     * mockDocList.
     */
    private fun getMockResponse(question: String): String {
        return """这是对「$question」的模拟回答。

**要点1**：这是第一个要点的详细说明。根据相关研究表明，这个问题需要从多个角度来分析和理解。

**要点2**：这是第二个要点的详细说明。在临床实践中，我们通常建议采取以下措施来处理这类情况。

**要点3**：需要注意的是，每个人的情况可能有所不同，建议结合自身实际情况进行判断。

参考文献[1][2][3]"""
    }
}
