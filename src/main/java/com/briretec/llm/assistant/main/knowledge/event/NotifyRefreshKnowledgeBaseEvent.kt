package com.briretec.llm.assistant.main.knowledge.event

/**
 * 通知刷新当前知识库
 */
class NotifyRefreshKnowledgeBaseEvent
