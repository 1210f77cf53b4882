/*
 * Sends a CANCEL_DISLIKE request for a message and suspends until LikesDownCancelListener resumes
 * it. Only when the API reports success is the message's cached like state cleared. Any other
 * result leaves that state unchanged.
 */
package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.feedback.FeedbackInData
import com.briretec.llm.assistant.main.network.MtopResult

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import mtopsdk.mtop.domain.MethodEnum

suspend fun likesDownCancelWorker(messageId: String) {
    val business = MarkwonOperationHelper.business
    val result = suspendCoroutine<MtopResult<String>> { cont: Continuation<MtopResult<String>> ->
        business.request(
            FeedbackInData(
                dslSceneId = null,
                aiToolType = MarkwonOperationHelper.aiToolType,
                thumbType="CANCEL_DISLIKE",
                messageId = messageId
            ),
            String::class.java,
            10000,
            null,
            MethodEnum.GET,
            LikesDownCancelListener(cont)
        )
    }
    if (result.isApiSuccess()) {
        // Switching to Main runs both the cache removal and the like callback on the main thread.
        withContext(Dispatchers.Main) {
            cancelLikesMainAction(messageId)
        }
    }

}
