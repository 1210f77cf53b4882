/*
 * Copies the activity's tracking parameters into the given mutable map, replacing entries that
 * have the same keys.
 */
package com.briretec.llm.assistant.main.chat

internal class InitViewsTrackClickHandler(private val activity: AIAnswerChatActivity) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.getTrackParams())
    }
}
