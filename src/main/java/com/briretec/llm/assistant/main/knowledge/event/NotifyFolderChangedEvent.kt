package com.briretec.llm.assistant.main.knowledge.event

/**
 * 通知目录信息发生了变更
 */
class NotifyFolderChangedEvent
