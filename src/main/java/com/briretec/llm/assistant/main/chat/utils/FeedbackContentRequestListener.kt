/*
 * Turns a callback-based remote request into a coroutine result. Each callback builds an
 * MtopResult and resumes the stored continuation with it. onError gives a failure with no data.
 * onSuccessCompat gives a success whose data is the result cast to FeedbackContentOutData. Both
 * copy the response's retCode and retMsg, plus a trace id read from the x-eagleeye-id header.
 */
package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.feedback.FeedbackContentOutData
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class FeedbackContentRequestListener(private val continuation: Continuation<Any?>) :
    IRemoteBusinessRequestListenerCompat {
    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        api: MtopResponse?
    ) {
        api?.toString()
        val traceId = try {
            // Takes the first value of the header. A missing header or a null response gives null.
            // An empty value list throws, which is logged and also gives null.
            api?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        continuation.resume(
            MtopResult.failure(
                null,
                retCode = api?.retCode,
                retMsg = api?.retMsg,
                traceId = traceId
            )
        )
    }

    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        result: Any?,
        api: MtopResponse?
    ) {
        val traceId = try {
            api?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        // If the result is null or of any other type, this still resumes as a success, with null
        // data.
        continuation.resume(
            MtopResult.success(
                result as? FeedbackContentOutData,
                traceId = traceId,
                retCode = api?.retCode,
                retMsg = api?.retMsg
            )
        )
    }

}
