/*
 * Submits a LIKE feedback for a message and, only if the API reports success, updates state and
 * informs the user on the main thread. The request is sent from the IO dispatcher and suspends
 * until RequestLikesUpListener resumes it. On success the message is cached as liked, a thanks
 * toast or the grant message is shown, and likeAction fires. A failed result changes nothing and
 * shows nothing.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context
import com.briretec.llm.assistant.main.feedback.FeedbackInData
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.toast
import de.greenrobot.event.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum

internal suspend fun requestLikesUp(messageId: String, context: Context) = withContext(Dispatchers.IO) {
    val likeActionResult = suspendCoroutine<MtopResult<FeedbackSubmitOutData>> { continuation ->
        val listener = RequestLikesUpListener(continuation)
        // 提交点赞反馈
        FeedbackInData(
            null,
            MarkwonOperationHelper.aiToolType,
            "LIKE",
            consultId = messageId).let {
            // Only the listener resumes this coroutine, so it stays suspended until one of its
            // callbacks arrives.
            MarkwonOperationHelper.business.request(it, FeedbackSubmitOutData::class.java, 10000, null, MethodEnum.GET, listener);
        }
    }
    if (likeActionResult.isApiSuccess()){
        withContext(Dispatchers.Main) {
            MarkwonOperationHelper.mLikeCatchData[messageId] = MarkwonOperationHelper.LikeState.UP
            val data = likeActionResult.data
            if (data != null) {
                // Comparing with true treats a null grantSuccess as not granted, so that case
                // falls back to the generic thanks toast.
                if (data.grantSuccess == true){
                    EventBus.getDefault().post(MemberPaySuccessEvent("点赞"))
                    val grantMessage = data.grantMessage
                    if (grantMessage.isNullOrBlank()){
                        "感谢助力AI医疗进步！".toast()
                    }else{
                        grantMessage.toast()
                    }
                    MarkwonOperationHelper.setTrackExp("LIKE", data.availableCount.toString(), context)
                }else{
                    "感谢助力AI医疗进步！".toast()
                }
            } else {
                "感谢助力AI医疗进步！".toast()
            }
            MarkwonOperationHelper.likeAction?.invoke()
        }
    }
}
