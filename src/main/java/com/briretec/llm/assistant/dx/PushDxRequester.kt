/*
 * Requests the push-scene DX dialog data through MtopBusiness and hands the result to a callback
 * on the main thread. The listener-based mtop call is wrapped in suspendCoroutine, so the
 * coroutine waits until onError or onSuccessCompat resumes it with an MtopResult. That result also
 * carries the x-eagleeye-id trace header. A string payload is then parsed with fastjson. Any
 * throwable along the way becomes hasData=false, data=null, and each step logs start, result or
 * failure events to TriggerFlowLogger.
 */
package com.briretec.llm.assistant.dx

import com.alibaba.fastjson.JSON
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Push 场景的 DX 接口请求器
 */
class PushDxRequester(
    private val mtop: MtopBusiness = MtopBusiness()
) {

    /**
     * Returns at once; the work runs in a fresh CoroutineScope created per call, so nothing
     * outside cancels it, and the callback is invoked later on Dispatchers.Main.
     */
    fun request(
        sceneType: String,
        extensions: String?,
        callback: (DxRequestResult) -> Unit
    ) {
        TriggerFlowLogger.info("dx_request_start", "source=push, sceneType=$sceneType")
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // This inner try turns a failure in building the request, the suspended call or
                // the parsing into an empty result, so the callback is still invoked.
                val result = try {
                    val data = DxDialogInfoInData(sceneType, extensions)
                    // Suspends until the listener calls resume; the request is sent with
                    // MethodEnum.GET and a String response type.
                    val mtopResponse = suspendCoroutine<MtopResult<String>> { continuation ->
                        mtop.request(
                            data,
                            String::class.java,
                            10000,
                            null,
                            MethodEnum.GET,
                            object : IRemoteBusinessRequestListenerCompat {
                                // Resumes with a failure result whose data is null, so hasData
                                // below is false; retCode and retMsg are null when no response
                                // object arrived.
                                override fun onError(
                                    remoteBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    apiResult: MtopResponse?
                                ) {
                                    apiResult?.toString()
                                    // trace id from the response headers, null when unavailable
                                    val traceId = if (apiResult != null) {
                                        try {
                                            // An empty header list makes get(0) throw; the catch
                                            // logs it and falls back to a null trace id.
                                            apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                        } catch (e: Exception) {
                                            loge("safeCall", e)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                    continuation.resume(
                                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                                    )
                                }

                                // The payload is cast with as?, so a non-String data object
                                // becomes null and is then reported as hasData=false, the same as
                                // an error.
                                override fun onSuccessCompat(
                                    remoteBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    data: Any?,
                                    response: MtopResponse?
                                ) {
                                    val traceId = if (response != null) {
                                        try {
                                            response.headerFields?.get("x-eagleeye-id")?.get(0)
                                        } catch (e: Exception) {
                                            loge("safeCall", e)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                    continuation.resume(
                                        MtopResult.success(data as? String, traceId, response?.retCode, response?.retMsg)
                                    )
                                }
                            }
                        )
                    }

                    // hasData only means a payload came back. If it is not valid JSON, parsing
                    // yields null, so a result can have hasData=true with data=null.
                    val hasData = mtopResponse.data != null
                    val parsedResponse = if (hasData) {
                        // runCatching keeps a parse exception from reaching the outer catch; for
                        // example, a payload that is not valid JSON gives parsed=false rather than
                        // the failure path.
                        runCatching { JSON.parseObject(mtopResponse.getOrNull()) }.getOrNull()
                    } else {
                        null
                    }
                    TriggerFlowLogger.info(
                        "dx_request_result",
                        "source=push, sceneType=$sceneType, hasData=$hasData, parsed=${parsedResponse != null}"
                    )
                    DxRequestResult(
                        hasData = hasData,
                        data = parsedResponse
                    )
                } catch (e: Throwable) {
                    // Runs for errors thrown before the callback, for example a throwable raised
                    // while the request data is being built.
                    log("push dx request failed, sceneType=$sceneType, error=${e.message}", TAG)
                    TriggerFlowLogger.info("dx_request_failed", "source=push, sceneType=$sceneType")
                    DxRequestResult(hasData = false, data = null)
                }

                // Called outside the inner try, so an Exception thrown by the callback reaches
                // only the outer catch and is printed; the callback is not invoked a second time.
                callback(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * TAG is the log tag passed to log() in the failure path.
     */
    private companion object {
        const val TAG = "PushDxRequester"
    }
}
