/*
 * Fills a tracking map with the activity's parameters, then sets source to main, overriding any
 * source they contained.
 */
package com.briretec.llm.assistant.main.chat

internal class InputMainExposureParams(private val activity: AIAnswerChatActivity) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.getTrackParams())
        params["source"] = "main"
    }
}
