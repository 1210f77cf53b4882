/*
 * Fills the tracking map for a copied table.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context

import com.briretec.llm.assistant.main.utils.getPageTrackParams

/**
 * 复制 Table 内容，埋点参数
 */
private class CopyTableContentTrackParams(
    private val context: Context,
    private val view: ChatAnswerView,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(map: MutableMap<String, String>) {
        map.putAll(context.getPageTrackParams())
        map.putAll(view.trackParams)
        // Set after both putAll calls, so in_expand ends as 0 even if either merged map carries
        // its own value.
        map["in_expand"] = "0"
    }
}
