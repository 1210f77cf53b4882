/*
 * Coroutine-scope action that opens the feedback option view for a message, using the contents of
 * a fetched feedback-content result.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context
import com.briretec.llm.assistant.main.feedback.FeedbackContentOutData
import com.briretec.llm.assistant.main.network.MtopResult
import kotlinx.coroutines.CoroutineScope

internal class LikesDownFeedbackContentsAction(
    private val result: MtopResult<FeedbackContentOutData>,
    private val messageId :String,
    private val context: Context
) : Function1<CoroutineScope, Unit> {

    override fun invoke(scope: CoroutineScope) {
        // The result's data must be non-null when this runs, or the !! throws a
        // NullPointerException.
        MarkwonOperationHelper.showOption(
            result.data!!.feedbackContents,
            messageId,
            context
        )
    }
}
