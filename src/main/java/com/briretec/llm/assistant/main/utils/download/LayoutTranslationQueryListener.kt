/*
 * Turns a callback-style remote request into a suspended coroutine result. Whichever of the two
 * callbacks fires resumes the given continuation with an MtopResult. Success carries the data cast
 * to LayoutTranslationQueryOutData, along with the trace id, retCode and retMsg. Error carries no
 * data. Both read the trace id from the first x-eagleeye-id header value, falling back to null.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.LayoutTranslationQueryOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import mtopsdk.mtop.domain.MtopResponse

/**
 * A continuation throws if resumed twice, so each listener instance must see only one callback.
 */
internal class LayoutTranslationQueryListener(private val continuation: Continuation<Any?>) :
    IRemoteBusinessRequestListenerCompat {
    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        // Trace id of the request, taken from the response headers
        val traceId = if (response != null) {
            try {
                // If the header list is empty, get(0) throws; the catch logs it and gives a null
                // trace id.
                response.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        } else {
            null
        }
        // The success argument order puts traceId second, before the code and message.
        continuation.resume(
            MtopResult.success(
                data as? LayoutTranslationQueryOutData,
                traceId,
                response?.retCode,
                response?.retMsg
            )
        )
    }

    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        apiResult?.toString()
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
        // The failure order puts traceId last, unlike success. The code and message are null when
        // apiResult is null.
        continuation.resume(
            MtopResult.failure(
                null,
                apiResult?.retCode,
                apiResult?.retMsg,
                traceId
            )
        )
    }

}
