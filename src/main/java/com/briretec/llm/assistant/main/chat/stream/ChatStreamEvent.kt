package com.briretec.llm.assistant.main.chat.stream

import com.briretec.llm.assistant.main.network.model.ChunkData
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem

/**
 * 事件数据类 - Sealed class 定义所有可能的事件类型
 */
sealed class ChatStreamEvent {
    /**
     * 会话创建
     */
    data class SessionCreated(val sessionId: String) : ChatStreamEvent()

    /**
     * 消息创建
     */
    data class MessageCreated(
        val sessionId: String,
        val messageId: String,
        val globalTraceId: String? = null
    ) : ChatStreamEvent()

    /**
     * 检索中
     */
    data class Retrieving(
        val docList: List<MultiSearchItem>?,
        val count: Int,
        val sessionId: String,
        val messageId: String?,
        val globalTraceId: String? = null
    ) : ChatStreamEvent()

    /**
     * 内容
     */
    data class Content(
        val text: String,
        val isComplete: Boolean,
        val isCacheHit: Boolean = false,
        val sessionId: String?,
        val messageId: String?,
        val tableTitleList: List<String>? = null,
        val chunkList: List<ChunkInfoData>? = null,
        val globalTraceId: String? = null,
        val references: List<MultiSearchItem>? = null,
        val securityRemark: String? = null
    ) : ChatStreamEvent()

    /**
     * 结束
     */
    data class Finished(
        val messageId: String? = null,
        val securityRemark: String? = null,
        val globalTraceId: String? = null
    ) : ChatStreamEvent()

    /**
     * 取消
     */
    data class Cancel(
        val messageId: String?,
        val securityRemark: String? = null,
        val globalTraceId: String? = null
    ) : ChatStreamEvent()

    /**
     * 错误
     */
    data class Error(
        val code: String?,
        val message: String?,
        val messageId: String?,
        val securityRemark: String? = null,
        val globalTraceId: String? = null
    ) : ChatStreamEvent()

    /**
     * 推荐问题
     */
    data class Recommend(val questions: List<String>) : ChatStreamEvent()

    /**
     * 引用信息
     */
    data class References(val list: List<MultiSearchItem>) : ChatStreamEvent()

    /**
     * 切片信息
     */
    data class Chunk(val chunkData: ChunkData?) : ChatStreamEvent()

    /**
     * benefit和remark信息
     */
    data class BenefitRemark(val remark: String) : ChatStreamEvent()

    /**
     * 辅助生成和临床难疑杂症提示
     */
    data class AuxiliaryGenerationAndClinicalHardCaseCreated(
        val auxiliaryGeneration: Boolean,
        val clinicalHardCase: Boolean
    ) : ChatStreamEvent()

    /**
     * API调用结束
     */
    data class ApiFinished(
        val sessionId: String
    ) : ChatStreamEvent()

}
