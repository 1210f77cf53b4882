/*
 * Resumes the coroutine suspended in AIAnswerRepository.requestSuggest once the suggestion request
 * answers. Either callback builds an MtopResult from the response, so the repository can check
 * isSuccess in place of handling callbacks. Success holds the data cast to
 * MultiSearchSuggestOutData, the x-eagleeye-id header, and the return code and message. Failure
 * holds no data, only the code, message and header. A continuation accepts a single resume, so
 * each listener instance belongs to one request.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import mtopsdk.mtop.domain.MtopResponse

/**
 * 搜索提示请求监听器
 */
class RequestSuggestRequestListener(
    private val continuation: Continuation<MtopResult<MultiSearchSuggestOutData>>
) : IRemoteBusinessRequestListenerCompat {
    /**
     * 请求成功回调
     */
    override fun onSuccessCompat(
        remoteBusiness: RemoteBusiness?,
        requestContext: Any?,
        requestType: Int,
        data: Any?,
        response: MtopResponse?
    ) {
        // get(0) throws when the header list is empty, so the read is wrapped in try; failures are
        // logged and give a null id.
        val eagleEyeId = response?.let {
            try {
                it.headerFields?.get("x-eagleeye-id")?.get(0)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
        }
        // A reply that is not MultiSearchSuggestOutData becomes null data through as? rather than
        // an exception.
        continuation.resume(
            MtopResult.success(
                data as? MultiSearchSuggestOutData,
                eagleEyeId,
                response?.retCode,
                response?.retMsg
            )
        )
    }

    /**
     * 请求失败回调
     */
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
        // The header id goes last here but second in the success factory; swapping the two orders
        // would put the id into the wrong field.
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
