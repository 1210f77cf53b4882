/*
 * Payload of a dx notice: a scene type plus raw JSON params, possibly absent.
 */
package com.briretec.llm.assistant.main.notice

import com.google.gson.JsonElement

data class DxBody(
    val sceneType: String = "",
    val params: JsonElement? = null
) : NoticeBody()
