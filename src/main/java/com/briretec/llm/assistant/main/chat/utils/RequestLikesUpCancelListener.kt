/*
 * Turns a remote business request's callbacks into a coroutine result. Each callback resumes the
 * held continuation with an MtopResult carrying the response's retCode, retMsg and a trace id.
 * Errors always give null data, and a success keeps the payload only when it is a String.
 */
package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class RequestLikesUpCancelListener(val continuation: Continuation<MtopResult<String>>): IRemoteBusinessRequestListenerCompat{
    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
        // 从响应头中读取链路追踪 id
        val traceId = try {
            // get(0) throws on an empty header list; the catch logs it and the trace id falls back
            // to null.
            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        continuation.resume(
            MtopResult.failure(
                null,
                apiResult?.retCode,
                apiResult?.retMsg,
                traceId
            )
        )
    }

    override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
        // 从响应头中读取链路追踪 id
        val traceId = try {
            response?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        // A payload of another type, or a null payload, becomes null data instead of failing the
        // cast.
        continuation.resume(
            MtopResult.success(
                data as? String,
                traceId = traceId,
                retCode = response?.retCode,
                retMsg = response?.retMsg
            )
        )
    }

}
