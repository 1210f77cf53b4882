/*
 * Copies the activity's trackParams into the given map, replacing entries that have the same keys,
 * and adds nothing else.
 */
package com.briretec.llm.assistant.main.qa

/**
 * 曝光参数
 */
class TrackExposureParams(private val activity: AIAnswerActivity) : (MutableMap<String, String>) -> Unit{
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.trackParams)
    }
}
