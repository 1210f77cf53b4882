/*
 * Adapts the activity's onEvidenceSelect to a (MultiSearchItem) -> Unit and passes the selected
 * item straight through.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.model.MultiSearchItem

/**
 * Bound reference to [AIAnswerActivity.onEvidenceSelect].
 */
internal class AIAnswerActivityOnEvidenceSelect(
    private val activity: AIAnswerActivity
) : Function1<MultiSearchItem, Unit> {
    override fun invoke(selectedItem: MultiSearchItem) {
        activity.onEvidenceSelect(selectedItem)
    }
}
