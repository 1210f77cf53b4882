/*
 * Turns the callback-style remote request into a coroutine result: each callback resumes the held
 * Continuation with an MtopResult. Neither path resumes with an exception. Errors come back as
 * MtopResult.failure, and successes as MtopResult.success with the create-task payload. Both carry
 * retCode, retMsg and the trace id from the response headers.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.LayoutTranslationCreateOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.Result
import kotlin.coroutines.Continuation
import mtopsdk.mtop.domain.MtopResponse

// Trace id from the "x-eagleeye-id" response header; failures are logged and yield null.
private fun MtopResponse?.eagleeyeId(): String? {
    if (this == null) {
        return null
    }
    // The try guards get(0): an empty value list for the header would throw, so that case is
    // logged and gives null instead of breaking the callback.
    return try {
        headerFields?.get("x-eagleeye-id")?.get(0)
    } catch (e: Exception) {
        loge("safeCall", e)
        null
    }
}

class CreateTaskRemoteListener(val continuation: Continuation<Any?>) :
    IRemoteBusinessRequestListenerCompat {

    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        apiResult?.toString()
        val traceId = apiResult.eagleeyeId()
        // A null apiResult still resumes the caller, with a failure whose retCode, retMsg and
        // traceId are all null.
        continuation.resumeWith(
            Result.success(
                MtopResult.failure(
                    exception = null,
                    retCode = apiResult?.retCode,
                    retMsg = apiResult?.retMsg,
                    traceId = traceId,
                )
            )
        )
    }

    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        continuation.resumeWith(
            Result.success(
                MtopResult.success(
                    data = data as? LayoutTranslationCreateOutData,
                    traceId = response.eagleeyeId(),
                    retCode = response?.retCode,
                    retMsg = response?.retMsg
                )
            )
        )
    }
}
