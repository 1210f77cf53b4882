/*
 * Turns the callback listener of the upload-start request into a coroutine result. onError and
 * onSuccessCompat each resume the stored continuation with an MtopResult holding the return code,
 * message and trace id, so one request must deliver only one callback.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ChatImageUpLoadOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class ChatImageUploadTaskStartRequest(
    private val continuation: Continuation<MtopResult<ChatImageUpLoadOutData?>>
) : IRemoteBusinessRequestListenerCompat {
    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
        apiResult?.toString()
        // The failure result has no exception. Its code and message come from the response and are
        // null when the response is null.
        continuation.resume(
            MtopResult.failure(
                exception = null,
                retCode = apiResult?.retCode,
                retMsg = apiResult?.retMsg,
                traceId = try {
                    // The trace id comes from the first x-eagleeye-id header value. Any exception
                    // while reading it is logged under safeCall and becomes null, instead of
                    // escaping the callback.
                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
            )
        )
    }

    override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
        continuation.resume(
            MtopResult.success(
                data = data as? ChatImageUpLoadOutData?,
                traceId = try {
                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                },
                retCode = response?.retCode,
                retMsg = response?.retMsg
            )
        )
    }
}
