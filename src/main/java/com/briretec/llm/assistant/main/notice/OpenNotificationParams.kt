/*
 * Wrapper whose null material makes the consumer drop the message.
 */
package com.briretec.llm.assistant.main.notice

data class OpenNotificationParams(
    val material: OpenNotificationMaterial? = null
)
