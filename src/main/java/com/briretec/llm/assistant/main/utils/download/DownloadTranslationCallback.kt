/*
 * Turns request listener callbacks into the result of a suspended coroutine: each callback resumes
 * the given continuation once with an MtopResult, a failure on error and a success otherwise. Both
 * carry the return code, the return message and a trace id read from the response headers.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.DocTranslationDownloadOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

internal class DownloadTranslationCallback(private val continuation: Continuation<MtopResult<DocTranslationDownloadOutData?>>) :
    IRemoteBusinessRequestListenerCompat {
    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        apiResult?.toString()
        // 读取链路追踪 id，异常时记录并返回 null
        val traceId = try {
            // Only the first header value is used, and an empty value list also throws here, so it
            // too ends up as a null trace id.
            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        // A failure carries no data; the code and message are null when apiResult is null.
        continuation.resume(
            MtopResult.failure(
                null,
                apiResult?.retCode,
                apiResult?.retMsg,
                traceId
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
        // 读取链路追踪 id，异常时记录并返回 null
        val traceId = try {
            response?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        // The safe cast turns a payload of any other type into null data, and the result is still
        // reported as a success.
        continuation.resume(
            MtopResult.success(
                data = data as? DocTranslationDownloadOutData,
                traceId = traceId,
                retCode = response?.retCode,
                retMsg = response?.retMsg
            )
        )
    }
}
