/*
 * Returns a handler that toggles a like. A cached UP state is reported and then cancelled. Any
 * other state, none included, is reported and sent as a new like.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context

fun showSecondaryLike(messageId: String, context: Context?): () -> Unit = {
    when (MarkwonOperationHelper.mLikeCatchData[messageId]) {
        MarkwonOperationHelper.LikeState.UP -> {
            MarkwonOperationHelper.reportLikeClk("CANCEL_LIKE", context)
            // The cancel goes through the top-level requestLikesUpCancel, not the helper object.
            requestLikesUpCancel(messageId)
        }
        else -> {
            MarkwonOperationHelper.reportLikeClk("LIKE", context)
            MarkwonOperationHelper.requestLikesUp(messageId, context)
        }
    }
}
