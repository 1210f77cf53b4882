/*
 * Reads a JSON ext info string and returns the URL to open, or null when there is none.
 */
package com.briretec.llm.assistant.wxapi

import com.alibaba.fastjson.JSON

/**
 * Parses the ext info payload from WeChat wx-open-launch-app callbacks.
 */
object WxLaunchExtInfoParser {
    private const val ACTION_OPEN = "open"
    private const val KEY_APP_URL = "appUrl"
    private const val KEY_ACTION = "action"
    private const val KEY_PARAMS = "params"

    fun parseTargetUrl(extInfo: String?): String? {
        if (extInfo.isNullOrBlank()) {
            return null
        }
        val extInfoJson = JSON.parseObject(extInfo)
        // A non-blank appUrl wins. Otherwise params is used only when action is exactly "open";
        // for example {"action":"open","params":" x "} gives "x".
        extInfoJson.getString(KEY_APP_URL)?.trim()?.takeIf { it.isNotEmpty() }?.let {
            return it
        }
        if (extInfoJson.getString(KEY_ACTION) != ACTION_OPEN) {
            return null
        }
        return extInfoJson.getString(KEY_PARAMS)?.trim()?.takeIf { it.isNotEmpty() }
    }
}
