/*
 * Notice payload naming a message, scene and target page, with typed params.
 */
package com.briretec.llm.assistant.main.notice

data class OpenNotificationBody(
    val schemaVersion: String = "",
    val msgId: String = "",
    val sceneType: String = "",
    val targetPage: String = "",
    val params: OpenNotificationParams? = null
) : NoticeBody()
