/*
 * Fetches an ASR token through the Mtop network layer by suspending the caller until a GET
 * request's listener reports success or error. It then checks the result and stores the token and
 * its expiry in AsrFileDemoEngine's shared static fields. Both listener paths read a trace id from
 * the response headers and resume the coroutine with an MtopResult. The checks after resumption
 * turn a failed call or an empty token into a RuntimeException, so a normal return always carries
 * a non-empty token.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.AsrTokenInData
import com.briretec.llm.assistant.main.network.model.AsrTokenOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.diandian.util.AHLog
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

internal object AsrFileDemoEngineTokenFetch {

    suspend fun fetchAsrTokenInner(): String {
        val business = MtopBusiness()
        // Nothing else resumes this continuation, so if neither listener method is ever invoked,
        // the caller stays suspended.
        val result = suspendCoroutine<MtopResult<AsrTokenOutData>> { continuation ->
            business.request(AsrTokenInData(1), AsrTokenOutData::class.java, 10000, null, MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val eagleEyeId = if (apiResult != null) {
                            try {
                                // Takes the first value of the x-eagleeye-id header; get(0) on an
                                // empty list throws, and the catch logs that and yields a null id
                                // instead of letting the exception leave the listener.
                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else {
                            null
                        }
                        // retCode and retMsg are null when no response object arrived, and data is
                        // always null on this path.
                        continuation.resume(
                            MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                        )
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val eagleEyeId = if (response != null) {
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
                            MtopResult.success(
                                data as? AsrTokenOutData, eagleEyeId, response?.retCode, response?.retMsg
                            )
                        )
                    }
                })
        }
        // Checked before the data, so a failed call reports the server message rather than the
        // empty-token error.
        if (!result.isSuccess) {
            throw RuntimeException("获取语音服务凭证失败: " + result.retMsg)
        }
        val data = result.data
        val token = data?.token
        val expireTime = data?.expireTime
        // Covers a null data object, a null token and an empty string alike.
        if (token.isNullOrEmpty()) {
            throw RuntimeException("ASR token 为空")
        }
        // The cache is written only after both checks pass, so a failed fetch leaves any earlier
        // token and expiry in place.
        AsrFileDemoEngine.cachedToken = token
        // A missing expireTime is stored as 0.
        AsrFileDemoEngine.tokenExpiresAt = expireTime ?: 0L
        // Subtracts current epoch seconds from tokenExpiresAt, so the expiry is read as seconds:
        // an expiry of 1000 with now at 400 logs 600s, while a stored 0 logs a large negative
        // value.
        AHLog.Logi(
            "AsrFileDemoEngine",
            "ASR token fetched, expires in " + (AsrFileDemoEngine.tokenExpiresAt - System.currentTimeMillis() / 1000) + "s"
        )
        return token
    }
}
