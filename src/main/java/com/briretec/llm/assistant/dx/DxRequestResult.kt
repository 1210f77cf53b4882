/*
 * Pairs a has-data flag with an optional JSON payload that defaults to null.
 */
package com.briretec.llm.assistant.dx

import com.alibaba.fastjson.JSONObject

data class DxRequestResult(
    val hasData: Boolean,
    val data: JSONObject? = null
)
