/*
 * Base for notice payloads; a set expireAt lets NoticeManager drop stale notices.
 */
package com.briretec.llm.assistant.main.notice

open class NoticeBody {
    var expireAt: Long? = null
}
