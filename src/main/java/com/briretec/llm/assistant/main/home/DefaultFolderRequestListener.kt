/*
 * Bridges a callback-based remote request into a suspended coroutine. The listener holds the
 * caller's Continuation, and whichever of its two callbacks fires wraps the response in an
 * MtopResult and resumes it. Both paths read the trace id from the response headers the same way,
 * and each path resumes the continuation once.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class DefaultFolderRequestListener(private val continuation: Continuation<Any?>) :
    IRemoteBusinessRequestListenerCompat {
    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        apiResult?.toString()
        // The trace id is the first value of the x-eagleeye-id header. An empty value list or any
        // other exception is logged and leaves it null, so the failure result is still delivered.
        val eagleeyeId = try {
            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        continuation.resume(MtopResult.failure(
            null,
            apiResult?.retCode,
            apiResult?.retMsg,
            eagleeyeId
        ))
    }

    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        outputPojo: Any?,
        response: MtopResponse?
    ) {
        val eagleeyeId = try {
            response?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        continuation.resume(
            MtopResult.success(
                data = outputPojo as? KnowledgeFolderItem?,
                traceId = eagleeyeId,
                retCode = response?.retCode,
                retMsg = response?.retMsg
            )
        )
    }

}
