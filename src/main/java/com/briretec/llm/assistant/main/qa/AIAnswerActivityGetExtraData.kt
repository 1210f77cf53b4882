/*
 * Exposes the activity's extraData as a no-argument function that reads the property again on each
 * call.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.getExtraData].
 */
internal class AIAnswerActivityGetExtraData(private val activity: AIAnswerActivity) : Function0<Map<String, String?>> {
    override fun invoke(): Map<String, String?> {
        return activity.extraData
    }
}
