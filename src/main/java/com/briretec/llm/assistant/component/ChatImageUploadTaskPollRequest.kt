/*
 * Turns the callback of the image poll request into a coroutine result. Either callback resumes
 * the stored continuation with an MtopResult holding the return code, message and trace id, so
 * each request must deliver only one callback.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ChatImageQueryOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class ChatImageUploadTaskPollRequest(
    private val continuation: Continuation<MtopResult<ChatImageQueryOutData?>>
) : IRemoteBusinessRequestListenerCompat {
    /**
     * The failure carries no exception object, only the response's code and message; a null
     * response gives null for all three values.
     */
    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
        apiResult?.toString()
        continuation.resume(
            MtopResult.failure(
                exception = null,
                retCode = apiResult?.retCode,
                retMsg = apiResult?.retMsg,
                traceId = try {
                    // The trace id is the first x-eagleeye-id header value; an empty value list
                    // makes get(0) throw, which is logged and becomes a null trace id.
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
                data = data as? ChatImageQueryOutData?,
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
