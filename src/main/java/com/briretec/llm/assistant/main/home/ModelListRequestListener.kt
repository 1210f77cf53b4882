/*
 * Adapts the remote business callbacks for the model list request into a suspending result. Both
 * callbacks resume the held continuation with an MtopResult typed to ListModelOutData.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ListModelOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import mtopsdk.mtop.domain.MtopResponse

class ModelListRequestListener(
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
        val errorResponse = MtopResult.failure<ListModelOutData>(
            null,
            apiResult?.retCode,
            apiResult?.retMsg,
            try {
                // Takes the first x-eagleeye-id header value as the trace id. Any exception here,
                // for example from indexing an empty list, is logged and becomes null, so the
                // error result is still delivered.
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

        // A data value that is not a ListModelOutData becomes null through as?, yet the result is
        // still built with success.
        val result = MtopResult.success(
            data as? ListModelOutData,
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
