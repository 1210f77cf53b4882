/*
 * Fills a tracking-parameter map for the answer bar: page parameters from the bar view's context
 * go in first, then the answer view's own parameters, so the view's value wins on any shared key.
 */
package com.briretec.llm.assistant.main.chat.view

import com.briretec.llm.assistant.main.utils.getPageTrackParams

private class BarViewTrackParams(
    private val barView: ChatAnswerBarView,
    private val view: ChatAnswerView,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(map: MutableMap<String, String>) {
        val context = barView.context
        map.putAll(context.getPageTrackParams())
        map.putAll(view.trackParams)
    }
}
