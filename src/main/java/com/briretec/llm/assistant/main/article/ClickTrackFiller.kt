/*
 * Fills a click-tracking map by copying in all of the activity's trackParams, replacing keys
 * already present.
 */
package com.briretec.llm.assistant.main.article

internal class ClickTrackFiller(private val activity: ReadArticleActivity) :
    (MutableMap<String, String>) -> Unit {
    override fun invoke(trackClicked: MutableMap<String, String>) {
        trackClicked.putAll(activity.trackParams)
    }
}
