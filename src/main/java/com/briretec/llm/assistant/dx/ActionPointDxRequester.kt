/*
 * Fetches dialog info for an action point over mtop and hands the outcome to a callback. request
 * logs a start event and launches a coroutine on the main dispatcher. The coroutine suspends until
 * the listener resumes it with a success or failure MtopResult that carries a trace id. It then
 * parses the payload as JSON, logs a result event and passes a DxRequestResult to the callback.
 * Any error thrown on the way becomes DxRequestResult(false).
 */
package com.briretec.llm.assistant.dx

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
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
 * A default MtopBusiness is built for each requester unless another instance is passed in.
 */
class ActionPointDxRequester(
    private val mtop: MtopBusiness = MtopBusiness()
) {
    /**
     * Returns at once, and the callback runs later on the main dispatcher, at most once;
     * extensions may be null and goes into the request data as given.
     */
    fun request(
        sceneType: String,
        extensions: String?,
        callback: (DxRequestResult) -> Unit
    ) {
        TriggerFlowLogger.info(
            "dx_request_start",
            "source=action_point, sceneType=$sceneType"
        )
        // The scope is created per call and never stored, so nothing outside can cancel the
        // request.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = runCatching {
                    // Bridges the listener API into a suspend call: each listener method resumes
                    // the continuation once, and if neither runs, the coroutine stays suspended
                    // and the callback never fires.
                    val response = suspendCoroutine<MtopResult<String>> { continuation ->
                        mtop.request(
                            DxDialogInfoInData(sceneType, extensions),
                            String::class.java,
                            10000,
                            null,
                            MethodEnum.GET,
                            object : IRemoteBusinessRequestListenerCompat {
                                override fun onError(
                                    remoteBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    apiResult: MtopResponse?
                                ) {
                                    apiResult?.toString()
                                    // Trace id of the request, taken from the response headers
                                    val traceId = if (apiResult != null) {
                                        // headerFields maps a header name to a list, so an empty
                                        // list makes get(0) throw; catching it here gives a null
                                        // trace id and the failure result is still delivered.
                                        try {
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

                                override fun onSuccessCompat(
                                    remoteBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    data: Any?,
                                    response: MtopResponse?
                                ) {
                                    // Trace id of the request, taken from the response headers
                                    val traceId = if (response != null) {
                                        // Same header lookup as in onError, with the same fallback
                                        // to null.
                                        try {
                                            response.headerFields?.get("x-eagleeye-id")?.get(0)
                                        } catch (e: Exception) {
                                            loge("safeCall", e)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                    // data is kept only when it is a String; any other type
                                    // becomes null.
                                    continuation.resume(
                                        MtopResult.success(data as? String, traceId, response?.retCode, response?.retMsg)
                                    )
                                }
                            }
                        )
                    }
                    val hasData = response.data != null
                    // A payload that is not valid JSON still gives hasData=true but parsed=null,
                    // because the inner runCatching turns the parse error into null.
                    val parsed: JSONObject? = if (hasData) {
                        runCatching { JSON.parseObject(response.getOrNull()) }.getOrNull()
                    } else {
                        null
                    }
                    TriggerFlowLogger.info(
                        "dx_request_result",
                        "source=action_point, sceneType=$sceneType, hasData=$hasData, " +
                            "parsed=${parsed != null}"
                    )
                    DxRequestResult(hasData, parsed)
                }.getOrElse {
                    // Reached when anything in the block throws, for example mtop.request failing
                    // before a listener runs; the message is logged and the result reports no
                    // data.
                    log("action point dx request failed, sceneType=$sceneType, error=${it.message}", TAG)
                    TriggerFlowLogger.info(
                        "dx_request_failed",
                        "source=action_point, sceneType=$sceneType"
                    )
                    DxRequestResult(false)
                }
                // Called outside runCatching, so an exception from the callback does not become a
                // failure result; it reaches the outer catch and is only printed.
                callback(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private companion object {
        const val TAG = "ActionPointDxRequester"
    }
}
