/*
 * Turns one callback-based network request into suspend functions: each call suspends the
 * coroutine until the listener's onError or onSuccessCompat resumes it with an MtopResult. The
 * result carries the typed payload, the response's ret code and message, and a trace id read from
 * the x-eagleeye-id header. Both entry points send the same GET request through one lazily created
 * business object. The first reduces the result to nullable data, while the second hands back the
 * whole result.
 */
package com.briretec.llm.assistant.main.search

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesInData
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class SearchDrugsAndDiseasesRepository : BaseRepository {

    /**
     * Built on the first request and then reused by both methods for every later call on this
     * repository.
     */
    private val business by lazy {
        MtopBusiness()
    }

    suspend fun getDrugAndDiseases(searchDrugAndDiseasesInData: SearchDrugAndDiseasesInData): SearchDrugAndDiseasesOutData? {
        // suspendCoroutine expects the listener to call exactly one of its two methods, once. A
        // second resume on the same continuation throws IllegalStateException, and no callback at
        // all leaves the caller suspended with no timeout at this level.
        val mtopResult = suspendCoroutine<MtopResult<SearchDrugAndDiseasesOutData>> {
            business.request(searchDrugAndDiseasesInData, SearchDrugAndDiseasesOutData::class.java, 10 * 1000, null, MethodEnum.GET, object :
                IRemoteBusinessRequestListenerCompat {
                override fun onError(
                    remoteBusiness: RemoteBusiness?,
                    requestContext: Any?,
                    requestType: Int,
                    apiResult: MtopResponse?
                ) {
                    apiResult?.toString()
                    it.resume(
                        MtopResult.failure(
                            null,
                            retCode = apiResult?.retCode,
                            retMsg = apiResult?.retMsg,
                            traceId = try {
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                // missing or empty trace header yields no trace id
                                loge("safeCall", e)
                                null
                            },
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
                    it.resume(
                        MtopResult.success(
                            data = data as? SearchDrugAndDiseasesOutData,
                            traceId = try {
                                // Same trace-id lookup as the error path: the first value of the
                                // header list, or null when the header is missing or the lookup
                                // throws.
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            },
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }
            })
        }
        // A null return stands for both a failed request and a success whose data was null, so
        // callers can't tell the two apart here.
        if (mtopResult.isSuccess()) {
            return mtopResult.data
        }
        return null
    }


    /**
     * Sends the same request as getDrugAndDiseases but returns the full MtopResult, letting
     * callers read retCode, retMsg and traceId on failure as well as success.
     */
    suspend fun getDrugAndDiseases2(searchDrugAndDiseasesInData: SearchDrugAndDiseasesInData): MtopResult<SearchDrugAndDiseasesOutData> {
        return suspendCoroutine<MtopResult<SearchDrugAndDiseasesOutData>> {
            business.request(searchDrugAndDiseasesInData, SearchDrugAndDiseasesOutData::class.java, 10 * 1000, null, MethodEnum.GET, object :
                IRemoteBusinessRequestListenerCompat {
                override fun onError(
                    remoteBusiness: RemoteBusiness?,
                    requestContext: Any?,
                    requestType: Int,
                    apiResult: MtopResponse?
                ) {
                    apiResult?.toString()
                    it.resume(
                        MtopResult.failure(
                            null,
                            retCode = apiResult?.retCode,
                            retMsg = apiResult?.retMsg,
                            traceId = try {
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            },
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
                    it.resume(
                        MtopResult.success(
                            data = data as? SearchDrugAndDiseasesOutData,
                            traceId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            },
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }
            })
        }
    }



    /**
     * Only delegates to the base implementation and releases nothing held by this repository.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
