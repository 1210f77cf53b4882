/*
 * Bridges the callback-style remote request listener to a suspended coroutine for the like
 * request. Whichever listener method fires reads a trace id from the response headers and resumes
 * the held continuation with a success or failure MtopResult. A continuation can be resumed only
 * once, so exactly one callback may run per request; a second resume throws IllegalStateException.
 */
package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import mtopsdk.mtop.domain.MtopResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RequestLikesUpCallback(
    private val continuation: Continuation<MtopResult<FeedbackSubmitOutData>>,
) : IRemoteBusinessRequestListenerCompat {
    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        // The trace id is the first x-eagleeye-id header value. A missing response, header map or
        // header yields null. If the value list is empty, get(0) throws, and that is logged and
        // also becomes null, so the continuation is still resumed.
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
        // The as? cast gives null when data is absent or of another type, so the caller sees
        // success with null data.
        continuation.resume(MtopResult.success(data as? FeedbackSubmitOutData, traceId, response?.retCode, response?.retMsg))
    }
}
