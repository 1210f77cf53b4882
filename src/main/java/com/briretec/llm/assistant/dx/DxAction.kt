/*
 * Closed set of action kinds, so a when over DxAction can be exhaustive: dialog, toast, route, or
 * an event with nullable JSON data.
 */
package com.briretec.llm.assistant.dx

import com.alibaba.fastjson.JSONObject

sealed class DxAction {
    data class Dialog(val dataItem: String, val config: Map<String, String>) :
        DxAction()
    data class Toast(val content: String) : DxAction()
    data class Route(val url: String) : DxAction()
    data class Event(val eventName: String, val data: JSONObject?) : DxAction()
}
