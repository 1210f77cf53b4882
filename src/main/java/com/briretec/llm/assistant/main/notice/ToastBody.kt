/*
 * Notice body holding one text. Content defaults to an empty string.
 */
package com.briretec.llm.assistant.main.notice

data class ToastBody(
    val content: String = ""
) : NoticeBody()
