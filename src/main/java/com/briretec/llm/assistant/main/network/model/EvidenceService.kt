/*
 * Wraps one callback-based Mtop request for the evidence switch call as a suspend function.
 * switchEvidence packs its arguments into EvidenceSwitchInData, sends a GET through the
 * MtopBusiness held by the service, and suspends until the listener's error or success callback
 * resumes it with an MtopResult. Both callbacks read the x-eagleeye-id response header as a trace
 * id, so a failed call still reports that id.
 */
package com.briretec.llm.assistant.main.network.model

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * A caller may pass its own MtopBusiness; otherwise each service builds a new one.
 */
class EvidenceService(private val mtop: MtopBusiness = MtopBusiness()) {

    suspend fun switchEvidence(
        docId: String,
        messageId: String,
        deviceId: String,
        sort: String,
        query: String,
        docType: String,
    ): MtopResult<EvidenceSwitchOutData> {
        val inData = EvidenceSwitchInData(docId = docId, messageId = messageId, deviceId = deviceId, sort = sort, query = query, docType = docType)
        // The coroutine resumes only when one of the two callbacks below calls resume, and a
        // second resume on the same continuation would throw.
        return suspendCoroutine { continuation ->
            mtop.request(inData, EvidenceSwitchOutData::class.java, 10000, null, MethodEnum.GET, object : IRemoteBusinessRequestListenerCompat {
                override fun onError(
                    remoteBusiness: RemoteBusiness?,
                    requestContext: Any?,
                    requestType: Int,
                    apiResult: MtopResponse?
                ) {
                    apiResult?.toString()
                    // Trace id of the request, taken from the response headers
                    val eagleId = try {
                        // get(0) throws on an empty header list; the catch logs that and yields
                        // null, while a missing response or header yields null through the safe
                        // calls.
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // The failure result carries no data, and it takes retCode and retMsg before
                    // the trace id, which is the reverse of the success call below.
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleId)
                    )
                }

                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?,
                    requestContext: Any?,
                    requestType: Int,
                    data: Any?,
                    response: MtopResponse?
                ) {
                    val eagleId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(data as? EvidenceSwitchOutData, eagleId, response?.retCode, response?.retMsg)
                    )
                }
            })
        }
    }
}
