/*
 * Coroutine-scope action run after a dislike is submitted. It marks the message as disliked in
 * MarkwonOperationHelper's shared state. It then reports any granted reward with a toast and an
 * exposure track, and finally calls the shared like callback.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.toast
import kotlinx.coroutines.CoroutineScope

internal class LikesDownSubmitAction(
    private val messageId: String,
    private val feedBackResult: MtopResult<FeedbackSubmitOutData>,
    private val context: Context
) : Function1<CoroutineScope, Unit> {

    override fun invoke(scope: CoroutineScope) {
        // Set first and unconditionally, so the message counts as disliked even when data is null
        // or nothing was granted.
        MarkwonOperationHelper.mLikeCatchData[messageId] = MarkwonOperationHelper.LikeState.DOWN
        feedBackResult.data?.also {
            // grantSuccess is nullable, and == true treats null as not granted.
            if (it.grantSuccess == true) {
                if (!it.grantMessage.isNullOrBlank()) {
                    toast(it.grantMessage)
                }
                MarkwonOperationHelper.setTrackExp("DISLIKE", it.availableCount.toString(), context)
            }
        }
        // Runs last, after the state change, and is skipped when no callback is set.
        MarkwonOperationHelper.likeAction?.invoke()
    }
}
