/*
 * Turns the callback-based remote request API into a suspended coroutine: each callback resumes
 * the stored continuation with an MtopResult. On success, the response data is cast to String, or
 * null if it is another type. It is wrapped with the trace id, return code and return message. On
 * error, a failure result with no data carries the same fields. The trace id is the first value of
 * the x-eagleeye-id response header.
 */
package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import mtopsdk.mtop.domain.MtopResponse

class LikesDownCancelListener(private val continuation: Continuation<MtopResult<String>>) : IRemoteBusinessRequestListenerCompat {
    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        // If the header lookup fails, for example on an empty value list, the error is logged and
        // the trace id is null, so the continuation still resumes.
        val eagleId = if (response != null) {
            try {
                response.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        } else {
            null
        }
        continuation.resume(MtopResult.success(data = data as? String, traceId = eagleId, retCode = response?.retCode, retMsg = response?.retMsg))
    }

    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        apiResult?.toString()
        val eagleId = if (apiResult != null) {
            try {
                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        } else {
            null
        }
        continuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleId))
    }

}
