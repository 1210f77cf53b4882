/*
 * Adapts the activity's onAiSummaryViewRefresh to a four-argument function and passes the flag,
 * question id, offset and knowledge point count through unchanged.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.onAiSummaryViewRefresh].
 */
internal class AIAnswerActivityOnAiSummaryViewRefresh(private val activity: AIAnswerActivity) : Function4<Boolean, String, String, Int, Unit> {
    override fun invoke(isRefresh: Boolean, questionId: String, offset: String, knowledgePointNum: Int) {
        activity.onAiSummaryViewRefresh(isRefresh, questionId, offset, knowledgePointNum)
    }
}
