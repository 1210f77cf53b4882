/*
 * Turns the listener callbacks of the cancel-like request into the result of a suspended
 * coroutine. Each callback reads a trace id from the response headers and resumes the stored
 * continuation: as a failure on error, or as a success carrying the payload cast to String.
 * Resuming the same continuation twice throws, so only one callback may run per request.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import mtopsdk.mtop.domain.MtopResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RequestLikesUpCancelCallback(
    private val continuation: Continuation<MtopResult<String>>,
) : IRemoteBusinessRequestListenerCompat {
    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        // A null response skips the header lookup. Any exception from that lookup, such as get(0)
        // on an empty list, is logged and leaves the trace id null.
        val traceId = if (apiResult != null) {
            try {
                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        } else {
            null
        }
        continuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId))
    }

    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        val traceId = if (response != null) {
            try {
                response.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        } else {
            null
        }
        // A payload that is null or not a String becomes null data, while the result stays a
        // success.
        continuation.resume(MtopResult.success(data as? String, traceId, response?.retCode, response?.retMsg))
    }
}
