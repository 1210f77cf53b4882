package com.briretec.llm.assistant.main.article.event

/**
 * 通知文件加载状态改变事件
 */
class NotifyFileLoadEvent(val loadState: Boolean)
