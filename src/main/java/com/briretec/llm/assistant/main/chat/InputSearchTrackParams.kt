/*
 * Builds tracking parameters for a search sent from the input bar. They are the activity's base
 * parameters, source bar, the typed keyword, has_audio as 1 or 0, and the count of successfully
 * cached images.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.utils.ChatInfoCache

internal class InputSearchTrackParams(private val activity: AIAnswerChatActivity, private val text: String) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.getTrackParams())
        params["source"] = "bar"
        params["keyword"] = text
        params["has_audio"] = if (activity.viewModel.asrUsed) "1" else "0"
        params["img_count"] = ChatInfoCache.successAll.size.toString()
    }
}
