/*
 * Holds a media item as nullable router, type and url strings.
 */
package com.briretec.llm.assistant.main.network.model

data class RemindMediaItem(
    val router: String? = null,
    val type: String? = null,
    val url: String? = null
)
