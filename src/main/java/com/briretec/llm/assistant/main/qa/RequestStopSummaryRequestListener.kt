/*
 * Turns the callback of one stop-answer request back into a resumed coroutine: the continuation
 * from AIAnswerRepository.requestStopSummary is resumed with an MtopResult. Success wraps the data
 * cast to EmptyOutData, the x-eagleeye-id header, and the return code and message. Failure carries
 * null data with the code, message and header. A continuation can be resumed only once, so each
 * instance must be given to exactly one request.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.EmptyOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

/**
 * 停止回答
 */
class RequestStopSummaryRequestListener(
    private val continuation: Continuation<MtopResult<EmptyOutData>>
) : IRemoteBusinessRequestListenerCompat {
    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        // The header read is wrapped in try because get(0) throws on an empty list; the error is
        // logged and the id falls back to null.
        val eagleEyeId = response?.let {
            try {
                it.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        }
        // as? yields null data rather than a cast exception when the reply is not EmptyOutData.
        continuation.resume(
            MtopResult.success(
                data as? EmptyOutData,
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

        val eagleEyeId = apiResult?.let {
            try {
                it.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        }
        // The failure factory orders its arguments as data, code, message, then header id, which
        // differs from the success factory.
        continuation.resume(
            MtopResult.failure(
                null,
                apiResult?.retCode,
                apiResult?.retMsg,
                eagleEyeId,
            )
        )
    }
}
