package com.briretec.llm.assistant.main.network.model

/**
 *
 * 对话历史中的，一条对话信息
 */
data class HistoryInfoItem(
    /**
     * 片段标题
     */
    var articleTitle: String,
    /**
     * 回答内容
     */
    var content: String,
    /**
     * 入参时间，即服务端订单创建时间，格式：yyyy-MM-dd’T‘HH:mm:ss.SSS
     */
    val historyTime: String,
    /**
     * String类型，选项包括：type_qa(一问一答的对话，目前只有知识问答类型)
     * 、type_feed(信息流类型的对话，目前只有在首问的时候存在该类型)、echart（echart类型的数据）、
     * search_result(查询结果类型)
     */
    val historyType: String,
    /**
     * 问答对的id
     */
    val id: String,
    /**
     * 用户的首次请求信息
     */
    val searchMsg: String,
    /**
     * 服务端绘话回复消息id
     */
    val messageId: String?,
    /**
     * 服务端聊天会话的sessionId
     */
    val sessionId: String?,

    /**
     * router
     */
    val router:String? = null,
    /**
     * 会话标题（可重命名）
     */
    val title: String? = null,
    /**
     * 收藏/历史类型，如 MULTIPLE_QUESTION_ANSWER
     */
    val collectionType: String? = null

)
