/*
 * Turns a callback-style remote business request into a suspending call. Each callback wraps the
 * response in an MtopResult and resumes the stored continuation with it: onError gives a failure
 * and onSuccessCompat gives a success.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.InfoFlowOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import mtopsdk.mtop.domain.MtopResponse

/**
 * mtop请求监听
 */
class InfoFlowRequestListener(
    private val continuation: Continuation<Any?>
) : IRemoteBusinessRequestListenerCompat {
    override fun onError(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        apiResult: MtopResponse?
    ) {
        apiResult?.toString()
        //构造一个Error返回值
        val errorResponse = MtopResult.failure<InfoFlowOutData>(
            null,
            apiResult?.retCode,
            apiResult?.retMsg,
            try {
                // Reads the first value of the x-eagleeye-id header. The catch turns any
                // exception, such as get(0) on an empty list, into a logged null, so the
                // continuation is still resumed.
                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            })

        continuation.resume(errorResponse)
    }

    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {

        // The payload is cast with as?, so data of another type gives a success with null data
        // rather than throwing.
        val result = MtopResult.success(
            data as? InfoFlowOutData,
            try {
                response?.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }, response?.retCode, response?.retMsg
        )
        continuation.resume(result)
    }
}
