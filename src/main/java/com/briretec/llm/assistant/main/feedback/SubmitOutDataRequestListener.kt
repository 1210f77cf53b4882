/*
 * Turns a callback-based feedback submission into a result for a suspended coroutine. Each
 * callback resumes the held Continuation exactly once with an MtopResult. Both paths resume
 * through Result.success, so a request error is delivered as an MtopResult.failure value and is
 * never thrown into the coroutine.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import mtopsdk.mtop.domain.MtopResponse

class SubmitOutDataRequestListener(private val continuation: Continuation<Any?>) :
    IRemoteBusinessRequestListenerCompat {
    override fun onSuccessCompat(
        mtopBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        mtopResponse: MtopResponse?
    ) {
        // Reads the first x-eagleeye-id header value. A null response, null header map or absent
        // key yields null. Any exception from the lookup, such as get(0) on an empty list, is
        // logged and also yields null.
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
        // If data is not a FeedbackSubmitOutData, the safe cast passes null, while retCode and
        // retMsg still come from the response when present.
        continuation.resumeWith(
            Result.success(
                MtopResult.success(
                    data as? FeedbackSubmitOutData,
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
        // The failure arguments run data, retCode, retMsg and then the header id, unlike success,
        // which takes the id second.
        continuation.resumeWith(
            Result.success(
                MtopResult.failure(
                    null,
                    mtopResponse?.retCode,
                    mtopResponse?.retMsg,
                    eagleEyeId
                )
            )
        )
    }
}
