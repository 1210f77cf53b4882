/*
 * Turns the callback-style mtop listener into a coroutine result. Each callback resumes the given
 * continuation once with an MtopResult. Success carries the response data when it is a String and
 * null otherwise. Failure carries retCode and retMsg. Both paths read the first x-eagleeye-id
 * header value, and any exception while reading it is logged and turned into null.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

class DxDemoRequestListener(
    private val continuation: Continuation<MtopResult<String?>>,
) : IRemoteBusinessRequestListenerCompat {

    override fun onError(
        business: RemoteBusiness?,
        seqNo: Any?,
        errorCodeMapping: Int,
        res: MtopResponse?,
    ) {
        res?.toString()
        // 读取响应头中的 x-eagleeye-id，异常时记录日志并置空
        val eagleEyeId = try {
            // get(0) on an empty header list throws, and the catch turns that into null, so the
            // continuation is still resumed.
            res?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        continuation.resume(MtopResult.failure(
            null,
            res?.retCode,
            res?.retMsg,
            eagleEyeId
        ))
    }

    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        mtopResponse: MtopResponse?,
    ) {
        val eagleEyeId = try {
            mtopResponse?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        // success and failure take their arguments in different orders: here the trace id comes
        // second, while in failure it comes last.
        continuation.resume(MtopResult.success(data as? String,
            eagleEyeId,
            mtopResponse?.retCode,
            mtopResponse?.retMsg))
    }
}
