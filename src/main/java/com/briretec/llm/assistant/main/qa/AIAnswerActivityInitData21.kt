/*
 * Copies every entry of the activity's trackParams into the given map, and overwrites keys the map
 * already holds.
 */
package com.briretec.llm.assistant.main.qa

import kotlin.jvm.internal.Lambda

/**
 * Lambda class for initData lambda 1
 */
internal class AIAnswerActivityInitData21(private val activity: AIAnswerActivity) : Lambda<Unit>(1), Function1<MutableMap<String, String>, Unit> {
    override fun invoke(data: MutableMap<String, String>) {
        data.putAll(activity.trackParams)
    }
}
