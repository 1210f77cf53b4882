/*
 * Starts a new question: optionally stops running summary requests, shows the loading state,
 * publishes the question, decides whether the AI module shows, then requests the summary.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.qa.view.AIAnswerState

internal suspend fun AIAnswerViewModel.submitQuestionAfterCancel(
    isCancelBefore: Boolean,
    question: String,
) {
    if (isCancelBefore) {
        repository.cancelEvidenceSummary()
        repository.cancelSummary()
        repository.requestStopSummary()
    }
    changeUIState(
        AIAnswerState.Loading()
    )
    questionKey.postValue(question)
    val isShowAiModule = isShowAiModule(question)
    summaryIsShow.value = isShowAiModule
    requestSummary(question)
}
