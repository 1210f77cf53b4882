/*
 * Forwards a recommended item's text and position, in that order, to the activity's
 * onRecommendItemClick.
 */
package com.briretec.llm.assistant.main.qa

/**
 * Bound reference to [AIAnswerActivity.onRecommendItemClick].
 */
internal class AIAnswerActivityOnRecommendItemClick(private val activity: AIAnswerActivity) : Function2<String, Int, Unit> {
    override fun invoke(itemText: String, position: Int) {
        activity.onRecommendItemClick(itemText, position)
    }
}
