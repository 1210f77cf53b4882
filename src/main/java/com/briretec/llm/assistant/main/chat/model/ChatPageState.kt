package com.briretec.llm.assistant.main.chat.model

/**
 * 聊天页面状态机，用于跟踪请求生命周期：
 * 从创建会话到结束的状态转换。
 */
sealed class ChatPageState {
    /** 初始态，尚未开始创建会话 */
    object Idle : ChatPageState()
    
    /** 正在创建会话 */
    object CreatingSession : ChatPageState()
    
    /** 发起新请求前的初始状态，准备创建新消息 */
    object StartRequest : ChatPageState()
    
    /** 消息已创建 */
    data class MessageCreated(
        val source: String,
        val messageId: String,
        val msgSendType: MessageLoadType,
        val query: String,
        val globalTraceId: String? = null
    ) : ChatPageState()
    
    /** 正在检索 */
    data class Retrieving(
        val source: String,
        val messageId: String,
        val msgSendType: MessageLoadType,
        val query: String
    ) : ChatPageState()
    
    /** 正在接收消息流 */
    data class Streaming(
        val source: String,
        val messageId: String,
        val msgSendType: MessageLoadType,
        val globalTraceId: String? = null
    ) : ChatPageState()
    
    /** 加载历史消息阶段 */
    object LoadingHistory : ChatPageState()
    
    /** 错误状态，保留错误消息 */
    data class Error(val message: String) : ChatPageState()
}
