/*
 * Copies the activity's tracking parameters into the caller's map. putAll replaces the values of
 * keys that are already present.
 */
package com.briretec.llm.assistant.main.chat

internal class InputDefaultTrackParams(private val activity: AIAnswerChatActivity) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.getTrackParams())
    }
}
