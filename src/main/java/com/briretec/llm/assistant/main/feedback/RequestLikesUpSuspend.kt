/*
 * Sends a like feedback request and suspends until RequestLikesUpCallback resumes it. On API
 * success the view is marked as liked and a toast is shown. A granted reward additionally posts
 * MemberPaySuccessEvent, prefers the server's message for the toast and tracks exposure with the
 * available count. updateing is then reset and the view refreshed on the main dispatcher.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.toast
import de.greenrobot.event.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum
import kotlin.coroutines.suspendCoroutine

/*
input: AnswerLikesView（点赞 View）
output: 请求点赞 Mtop 的 suspend 实现
pos: Answer 点赞请求协程实现
一句话总结: 发起点赞请求，成功则更新选中状态并提示，然后重置 updating 并刷新展示。
*/
/**
 * 点赞请求（suspend）
 */
internal suspend fun AnswerLikesView.requestLikesUpSuspend() {
    // 以回调方式发起 Mtop 请求并挂起等待结果
    val result = suspendCoroutine<MtopResult<FeedbackSubmitOutData>> { continuation ->
        business.request(
            FeedbackInData(
                traceId = traceId!!,
                aiToolType = aiToolType,
                feedbackType = "LIKE",
                messageId = messageId,
            ),
            FeedbackSubmitOutData::class.java,
            10000,
            null,
            MethodEnum.GET,
            RequestLikesUpCallback(continuation),
        )
    }
    if (result.isApiSuccess()) {
        checkedType = AnswerLikesView.LIKES_TYPE_UP
        val d = result.data
        // grantSuccess is compared with true, so a null flag counts as not granted. A null payload
        // also takes the plain thank-you branch.
        if (d != null && d.grantSuccess == true) {
            EventBus.getDefault().post(MemberPaySuccessEvent("点赞"))
            // A null or whitespace-only grantMessage falls back to the fixed thank-you text.
            if (!d.grantMessage.isNullOrBlank()) {
                toast(d.grantMessage!!)
            } else {
                toast("感谢助力AI医疗进步！")
            }
            setTrackExp("LIKE", d.availableCount.toString())
        } else {
            toast("感谢助力AI医疗进步！")
        }
    }
    updateing = false
    withContext(Dispatchers.Main) {
        refreshStatus()
    }
}
