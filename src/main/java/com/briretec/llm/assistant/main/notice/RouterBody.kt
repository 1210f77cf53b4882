/*
 * Notice body carrying a URL to open; url defaults to empty.
 */
package com.briretec.llm.assistant.main.notice

data class RouterBody(
    val url: String = "",
) : NoticeBody()
