/*
 * Builds the click tracking parameters by copying all of the activity's trackParams into the given
 * map and replacing matching keys.
 */
package com.briretec.llm.assistant.main.qa

import kotlin.jvm.internal.Lambda

/**
 * Click params lambda in initTrackParams
 */
internal class AIAnswerActivityInitTrackParams42(private val activity: AIAnswerActivity) : Lambda<Unit>(1), Function1<MutableMap<String, String>, Unit> {
    override fun invoke(trackParams: MutableMap<String, String>) {
        trackParams.putAll(activity.trackParams)
    }
}
