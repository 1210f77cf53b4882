/*
 * Returns a handler that toggles a dislike. A cached DOWN state is reported and then cancelled.
 * Any other state is reported and sent as a new dislike.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context

fun showSecondaryDislike(messageId: String, context: Context?): () -> Unit = {
    when (MarkwonOperationHelper.mLikeCatchData[messageId]) {
        MarkwonOperationHelper.LikeState.DOWN -> {
            MarkwonOperationHelper.reportLikeClk("CANCEL_DISLIKE", context)
            MarkwonOperationHelper.requestLikesDownCancel(messageId)
        }
        else -> {
            MarkwonOperationHelper.reportLikeClk("DISLIKE", context)
            MarkwonOperationHelper.requestLikesDown(messageId, context)
        }
    }
}
