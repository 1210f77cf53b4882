/*
 * Sends a cancel-like feedback request for this view's message and suspends until
 * RequestLikesUpCancelCallback resumes it. traceId must be non-null here, or the !! throws before
 * any request is made. The flow then clears the like selection on API success, resets updateing
 * and refreshes on the main dispatcher.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum
import kotlin.coroutines.suspendCoroutine

/*
input: AnswerLikesView（点赞 View）
output: 取消点赞 Mtop 的 suspend 实现
pos: Answer 点赞请求协程实现
一句话总结: 发起取消点赞请求，成功则清除选中状态，然后重置 updating 并刷新展示。
*/
/**
 * 取消点赞请求（suspend）
 */
internal suspend fun AnswerLikesView.requestLikesUpCancelSuspend() {
    // 以回调方式发起 Mtop 请求并挂起等待结果
    val result = suspendCoroutine<MtopResult<String>> { continuation ->
        business.request(
            FeedbackInData(
                traceId = traceId!!,
                aiToolType = aiToolType,
                feedbackType = "CANCEL_LIKE",
                messageId = messageId,
            ),
            String::class.java,
            10000,
            null,
            MethodEnum.GET,
            RequestLikesUpCancelCallback(continuation),
        )
    }
    // On failure checkedType keeps its previous value, so the refresh redraws the old selection.
    if (result.isApiSuccess()) {
        checkedType = AnswerLikesView.LIKES_TYPE_NULL
    }
    updateing = false
    // Views must be updated on the Android main thread, hence the switch before refreshStatus.
    withContext(Dispatchers.Main) {
        refreshStatus()
    }
}
