/*
 * Turns a callback-style request to cancel a document translation download into a coroutine
 * result. Each callback reads the trace id header and resumes the stored continuation with an
 * MtopResult. Success carries the cast response data, and failure carries null data.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadCancelOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

/**
 * A second resume of the same continuation throws IllegalStateException, so each listener instance
 * must receive only one callback.
 */
internal class CancelDownloadRequestListener(private val continuation: Continuation<Any?>) :
    IRemoteBusinessRequestListenerCompat {
    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        // Trace id from the response headers; lookup failures are logged and ignored
        val eagleEyeId = try {
            response?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            "safeCall".loge(e)
            null
        }
        continuation.resume(
            MtopResult.success(
                data as? DocTranslationDownloadCancelOutData,
                eagleEyeId,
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
        val eagleEyeId = try {
            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            "safeCall".loge(e)
            null
        }
        // The trace id goes last here, whereas the success call takes it as the second argument.
        continuation.resume(
            MtopResult.failure(
                null,
                apiResult?.retCode,
                apiResult?.retMsg,
                eagleEyeId
            )
        )
    }
}
