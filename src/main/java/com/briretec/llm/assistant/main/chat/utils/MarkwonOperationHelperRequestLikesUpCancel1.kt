/*
 * Sends a cancel-like feedback request for one message on the IO dispatcher. Only when the
 * response reports API success does it switch to the main thread and pass the message id to
 * cancelLikeSucceeded.
 */
package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.feedback.FeedbackInData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun requestLikesUpCancel(messageId: String) {
    scope.launch {
        withContext(Dispatchers.IO) {
            // The request names String as the response type and passes 10000 as its last argument.
            val res = MarkwonOperationHelper.business.request(
                FeedbackInData(
                    null,
                    toolType = MarkwonOperationHelper.aiToolType,
                    exclusiveDirectToolType = "CANCEL_LIKE",
                    messageId = messageId
                ), String::class.java, 10000
            )
            if (res.isApiSuccess()) {
                // A failed response is dropped here, with no callback and no message.
                withContext(Dispatchers.Main) {
                    MarkwonOperationHelper.cancelLikeSucceeded(messageId)
                }
            }
        }
    }
}
