/*
 * Turns the callback of one content-format request back into a resumed coroutine: the continuation
 * from AIAnswerRepository.formatContent is resumed with an MtopResult built from the response.
 * Success wraps the data cast to ContentFormatOutData, the x-eagleeye-id header, and the return
 * code and message. Failure carries no data but the same code, message and header. A continuation
 * can be resumed only once, so each instance must serve a single request.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ContentFormatOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class FormatContentRequestListener(
    private val continuation: Continuation<MtopResult<ContentFormatOutData>>
) : IRemoteBusinessRequestListenerCompat {
    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        // The lookup sits in try because get(0) on an empty header list throws; the exception is
        // logged and the id becomes null.
        val eagleEyeId = response?.let {
            try {
                it.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        }
        // as? turns a reply of another type into null data instead of throwing.
        continuation.resume(
            MtopResult.success(
                data as? ContentFormatOutData,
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
        // The failure factory takes the header id last, unlike the success factory.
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
