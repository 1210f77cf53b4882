/*
 * Sends a dislike feedback request for the answer shown in an AnswerLikesView, waits for the
 * reply, then updates the view. The callback-style request is wrapped in suspendCoroutine, so the
 * caller suspends until onError or onSuccessCompat resumes it with an MtopResult. Both results
 * carry the trace id read from the response headers. After any outcome, refreshStatus runs on the
 * main dispatcher and updateing is set back to false.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.diandian.util.StringUtils
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * traceId is force-unwrapped, so callers must set it before calling. The chosen option texts are
 * sent as one string joined with ",".
 */
internal suspend fun AnswerLikesView.submitDislikeFeedback(selectList: List<String>){
    // Each callback resumes the continuation; if neither fires, this function stays suspended.
    val resultData: MtopResult<FeedbackSubmitOutData> = suspendCoroutine { continuation ->
        business.request(
            FeedbackInData(
                traceId = this.traceId!!,
                aiToolType = this.aiToolType,
                feedbackType = "DISLIKE",
                feedbackContent = StringUtils.convertStringList(selectList, ","),
                messageId = messageId
            ),
            FeedbackSubmitOutData::class.java,
            10000,
            null,
            MethodEnum.GET,
            object : IRemoteBusinessRequestListenerCompat {
                override fun onError(
                    remoteBusiness: RemoteBusiness?,
                    requestContext: Any?,
                    requestType: Int,
                    apiResult: MtopResponse?
                ) {
                    apiResult?.toString()
                    // Trace id of the request, taken from the response headers
                    val eagleEyeId = try {
                        // get(0) throws on an empty header list; the catch turns that into a null
                        // trace id instead of failing the request.
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // A failure result carries no data, only the server's code, message and trace
                    // id.
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                    )
                }

                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?,
                    requestContext: Any?,
                    requestType: Int,
                    data: Any?,
                    response: MtopResponse?
                ) {
                    // Trace id of the request, taken from the response headers
                    val eagleEyeId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // The as? cast yields null data rather than throwing when the payload has
                    // another type.
                    continuation.resume(
                        MtopResult.success(
                            data as? FeedbackSubmitOutData,
                            eagleEyeId,
                            response?.retCode,
                            response?.retMsg
                        )
                    )
                }
            }
        )
    }
    // On failure, no toast is shown and checkedType stays as it was, but the view is still
    // refreshed below.
    if (resultData.isSuccess) {
        checkedType = AnswerLikesView.LIKES_TYPE_DOWN
        // The server's grantMessage is shown only when the grant succeeded and the message is not
        // blank; every other success shows the fixed thank-you text.
        if (resultData.data != null && resultData.data?.grantSuccess == true) {
            if (!resultData.data!!.grantMessage.isNullOrBlank()) {
                toast(resultData.data?.grantMessage!!)
            } else {
                toast("感谢助力AI医疗可靠！")
            }
            setTrackExp("DISLIKE", resultData.data?.availableCount.toString())
        } else {
            toast("感谢助力AI医疗可靠！")
        }
    }
    // refreshStatus runs on the main dispatcher, whichever thread resumed the coroutine.
    withContext(Dispatchers.Main) {
        refreshStatus()
    }
    // Cleared after both outcomes, once the refresh has finished.
    updateing = false
}
