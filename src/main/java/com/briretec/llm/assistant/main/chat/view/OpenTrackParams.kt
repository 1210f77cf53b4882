/*
 * Merges page tracking parameters and then the answer view's parameters into the given map, so the
 * later entries overwrite earlier ones on shared keys.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context

import com.briretec.llm.assistant.main.utils.getPageTrackParams

private class OpenTrackParams(
    private val context: Context,
    private val view: ChatAnswerView,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(map: MutableMap<String, String>) {
        map.putAll(context.getPageTrackParams())
        map.putAll(view.trackParams)
    }
}
