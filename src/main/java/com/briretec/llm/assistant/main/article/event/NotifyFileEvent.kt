package com.briretec.llm.assistant.main.article.event

import java.io.File

/**
 * 通知文件事件
 */
class NotifyFileEvent(val file: File, val tag: String)
