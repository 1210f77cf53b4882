/*
 * Reacts to each answer-state update, given as a pair of states, by refreshing the send and share
 * buttons and showing the share tip once the answer has finished. For answers served from the
 * server cache, it also toggles the share icon. When such an answer finishes, it schedules
 * AIAnswerActivityRunnable case 1 after 300 ms to hide the cover and end page loading.
 */
package com.briretec.llm.assistant.main.qa

import android.view.View
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.view.AIAnswerState
import kotlin.jvm.internal.Lambda

/**
 * Lambda class to replace anonymous lambda in initObserver
 */
internal class AIAnswerActivityInitObserver1(private val activity: AIAnswerActivity) :
    Lambda<Unit>(1), Function1<Pair<AIAnswerState<SearchSummaryResult>, AIAnswerState<SearchSummaryResult>>, Unit> {

    override fun invoke(stateData: Pair<AIAnswerState<SearchSummaryResult>, AIAnswerState<SearchSummaryResult>>) {
        activity.refreshSendButtonState(stateData.first, stateData.second)
        activity.updateShareButtonState(stateData.second)
        // Only the second state of the pair decides whether the answer counts as finished.
        val isAnswerFinish = stateData.second is AIAnswerState.Finished
        if (isAnswerFinish) {
            activity.checkAndShowShareTipsOnFinished()
        }
        activity.let { context ->
            if (context.viewModel.isFromServerCache.value == true) {
                if (isAnswerFinish) {
                    context.ivShare.visibility = View.VISIBLE
                    // Posting on viewCover puts the delayed case 1 on that view's message queue,
                    // and that case then hides viewCover itself.
                    context.viewCover.postDelayed(
                        AIAnswerActivityRunnable(context, 1),
                        300L,
                    )
                } else {
                    context.ivShare.visibility = View.GONE
                }
            }
        }
    }
}
