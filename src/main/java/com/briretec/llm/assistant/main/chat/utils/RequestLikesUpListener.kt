/*
 * Adapts the callbacks of the like feedback request into the MtopResult that requestLikesUp
 * suspends on. Each callback resumes the held continuation with the response's retCode, retMsg and
 * a trace id, and errors always carry null data.
 */
package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class RequestLikesUpListener(val continuation: Continuation<MtopResult<FeedbackSubmitOutData>>): IRemoteBusinessRequestListenerCompat{
    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
        // 从响应头中读取链路追踪 id
        val traceId = try {
            // An empty header list makes get(0) throw; the catch logs it and the result carries a
            // null trace id.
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
        // A success still resumes with null data if the payload is not a FeedbackSubmitOutData, so
        // callers must null-check data.
        continuation.resume(
            MtopResult.success(
                data as? FeedbackSubmitOutData,
                traceId = traceId,
                retCode = response?.retCode,
                retMsg = response?.retMsg
            )
        )
    }

}
