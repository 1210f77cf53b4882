/*
 * Fills a tracking map with the activity's parameters, then sets source to qa so it overrides any
 * inherited source.
 */
package com.briretec.llm.assistant.main.chat

internal class InputQaTrackParams(private val activity: AIAnswerChatActivity) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.getTrackParams())
        params["source"] = "qa"
    }
}
