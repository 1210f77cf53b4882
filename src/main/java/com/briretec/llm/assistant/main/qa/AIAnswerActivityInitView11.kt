/*
 * Fills the given tracking map with every entry from the activity's trackParams and overwrites any
 * keys already present.
 */
package com.briretec.llm.assistant.main.qa

import kotlin.jvm.internal.Lambda

/**
 * Lambda class for initView lambda 1
 */
internal class AIAnswerActivityInitView11(private val activity: AIAnswerActivity) : Lambda<Unit>(1), Function1<MutableMap<String, String>, Unit> {
    override fun invoke(trackParams: MutableMap<String, String>) {
        trackParams.putAll(activity.trackParams)
    }
}
