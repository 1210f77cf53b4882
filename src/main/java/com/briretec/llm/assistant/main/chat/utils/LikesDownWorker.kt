/*
 * Runs the dislike flow for a message. It first queries the feedback content for the current AI
 * tool type, then submits a DISLIKE request and reports the outcome on the main thread. If the
 * content query fails, the DISLIKE request is still sent; a successful result goes to
 * notifyDislikeFailure and the function returns early. Otherwise the feedback contents, or the
 * empty state, are shown before the submission, so the UI does not wait for the second request.
 * Each request suspends the coroutine until its listener resumes it.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context

import com.briretec.llm.assistant.main.feedback.FeedbackContentOutData
import com.briretec.llm.assistant.main.feedback.FeedbackInData
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackContentQueryInData
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import mtopsdk.mtop.domain.MethodEnum

suspend fun likesDownWorker(messageId: String, context: Context) {
    val business = MarkwonOperationHelper.business
    val result = suspendCoroutine<MtopResult> { cont: Continuation<MtopResult> ->

        business.request(FeedbackContentQueryInData(MarkwonOperationHelper.aiToolType),
            FeedbackContentOutData::class.java,
            10000,
            null,
            MethodEnum.GET,
            LikesDownContentListener(cont))
    }

    // Only this early-return path uses LikesDownRetryDislikeListener; the main path below uses
    // LikesDownDislikeListener.
    if (!result.isSuccess()) {
        //查询反馈内容失败，直接发起dislike请求
        val result2 = suspendCoroutine<MtopResult> { cont: Continuation<MtopResult> ->
            MarkwonOperationHelper.business.request(
                FeedbackInData(
                    dslSceneId = null,
                    aiToolType = MarkwonOperationHelper.aiToolType,
                    thumbType="DISLIKE",
                    messageId = messageId
                ),
                FeedbackSubmitOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                LikesDownRetryDislikeListener(cont)
            )
        }
        if (result2.isApiSuccess()) {
            withContext(Dispatchers.Main) {
                notifyDislikeFailure(messageId, result2, context)
            }
        }
        return
    }
    // A null payload and a null or empty feedbackContents list both lead to the empty state.
    val contentOutData = result.data as FeedbackContentOutData?
    if (contentOutData == null || contentOutData.feedbackContents.isNullOrEmpty()) {
        withContext(Dispatchers.Main) {
            showFeedbackEmpty(messageId,context)
        }
    } else {
        withContext(Dispatchers.Main) {
            showFeedbackContents(result, messageId,context)
        }
    }
    // This DISLIKE submission runs whichever view was shown above; when it does not succeed, no
    // notification is sent.
    val result2 = suspendCoroutine<MtopResult> { cont: Continuation<MtopResult> ->
        MarkwonOperationHelper.business.request(
            FeedbackInData(
                dslSceneId = null,
                aiToolType = MarkwonOperationHelper.aiToolType,
                thumbType="DISLIKE",
                messageId = messageId
            ),
            FeedbackSubmitOutData::class.java,
            10000,
            null,
            MethodEnum.GET,
            LikesDownDislikeListener(cont)
        )
    }
    if (result2.isApiSuccess()) {
        withContext(Dispatchers.Main) {
            notifyDislikeResult(messageId, result2, context)
        }
    }
}
