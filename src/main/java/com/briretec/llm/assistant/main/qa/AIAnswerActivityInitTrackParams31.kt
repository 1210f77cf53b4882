/*
 * Fills a tracking map with the activity's base trackParams and then adds the question id,
 * keyword, source extra and available count.
 */
package com.briretec.llm.assistant.main.qa

import kotlin.jvm.internal.Lambda

internal class AIAnswerActivityInitTrackParams31(
    private val activity: AIAnswerActivity,
    private val maxChatCount: Int?
) : Lambda<Unit>(1), Function1<MutableMap<String, String?>, Unit> {
    
    override fun invoke(trackParams: MutableMap<String, String?>) {
        trackParams.putAll(activity.trackParams)
        trackParams.put("question_id", activity.viewModel.questionId.value)
        trackParams.put("keyword", activity.viewModel.questionKey.value)
        trackParams.put("source", activity.intent.getStringExtra("source"))
        // A null maxChatCount is stored as the text "null", because toString on a nullable Int
        // returns that.
        trackParams.put("available_num", maxChatCount.toString())
    }
}
