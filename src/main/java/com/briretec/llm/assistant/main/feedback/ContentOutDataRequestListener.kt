/*
 * Turns a callback-based remote request for feedback content into a result for a suspended
 * coroutine. Each callback resumes the held Continuation with an MtopResult. Both success and
 * error resume through Result.success, so a failure reaches the coroutine as an MtopResult.failure
 * value rather than as a thrown exception.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import mtopsdk.mtop.domain.MtopResponse

class ContentOutDataRequestListener(private val continuation: Continuation<Any?>) :
    IRemoteBusinessRequestListenerCompat {
    override fun onSuccessCompat(
        mtopBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        mtopResponse: MtopResponse?
    ) {
        // Takes the first x-eagleeye-id header value. A null response, missing map or missing
        // header gives null. Any exception, such as get(0) on an empty list, is logged and also
        // gives null.
        val eagleEyeId = if (mtopResponse != null) {
            try {
                mtopResponse.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        } else {
            null
        }
        // A payload that is not a FeedbackContentOutData becomes null through the safe cast, but
        // retCode and retMsg are still passed on.
        continuation.resumeWith(
            Result.success(
                MtopResult.success(
                    data as? FeedbackContentOutData,
                    eagleEyeId,
                    mtopResponse?.retCode,
                    mtopResponse?.retMsg
                )
            )
        )
    }

    override fun onError(mtopBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, mtopResponse: MtopResponse?) {
        mtopResponse?.toString()
        val eagleEyeId = if (mtopResponse != null) {
            try {
                mtopResponse.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        } else {
            null
        }
        // Unlike success, failure takes the header id last, after retCode and retMsg.
        continuation.resumeWith(
            Result.success(
                MtopResult.failure<FeedbackContentOutData>(
                    null,
                    mtopResponse?.retCode,
                    mtopResponse?.retMsg,
                    eagleEyeId
                )
            )
        )
    }
}
