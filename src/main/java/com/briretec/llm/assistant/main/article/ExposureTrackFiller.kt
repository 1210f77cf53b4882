/*
 * Fills an exposure-tracking map with the activity's page track params; putAll replaces any
 * entries already stored under the same keys.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.main.utils.getPageTrackParams

internal class ExposureTrackFiller(private val activity: ReadArticleActivity) :
    (MutableMap<String, String>) -> Unit {
    override fun invoke(trackExposure: MutableMap<String, String>) {
        trackExposure.putAll(activity.getPageTrackParams())
    }
}
