/*
 * Fetches recommendation data over the network on a timer, passes each successful list to a
 * registered callback and saves the latest response as JSON in shared preferences. requestData
 * turns the listener-based request into a suspending call. On success it stamps every item with
 * the response's globalTraceId, keeps the response in recommendOutData, notifies dataCallback and
 * writes the cache. restartLooper and stopLooper share pollingJob, so that field tracks at most
 * one polling loop. readRecommendFromLocalCache reads back what the last success wrote.
 */
package com.briretec.llm.assistant.main.home.view

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.RecommendInData
import com.briretec.llm.assistant.main.network.model.RecommendItem
import com.briretec.llm.assistant.main.network.model.RecommendOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.selvodor.business.GsonHelper
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.uc.pushbase.SharedPreferencesUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class HomeRecommendDataManger {

    companion object {
        /**
         * Shared-preferences key under which the last successful response is stored as JSON. The
         * writer and the reader both use this key.
         */
        const val KEY_NAME = "home_recommend_info_v1"

        // 首页轮询时间间隔
        const val LOOPER_TIME = 10 * 1000L
    }

    private var recommendOutData: RecommendOutData? = null

    /**
     * Receives the recommendList of each successful response, or an empty list when that list is
     * null. Failed requests never call it.
     */
    var dataCallback: ((List<RecommendItem>) -> Unit)? = null

    private val business : MtopBusiness by lazy {
        MtopBusiness()
    }

    // 轮询任务
    private var pollingJob: Job? = null

    // 请求推荐数据
    internal suspend fun requestData() {
        val requestData = RecommendInData()
        // Suspends until onError or onSuccessCompat calls resume. Each listener path resumes
        // exactly once.
        val result = suspendCoroutine<MtopResult<RecommendOutData>> { continuation ->
            business.request(requestData, RecommendOutData::class.java, 10000, null, MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        // get(0) throws on an empty header list. The catch turns that into a null
                        // id instead of failing the request.
                        val eagleEyeId = if (apiResult != null) {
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
                            MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                        )
                    }

                    // An error response is still resumed, as a failure result carrying retCode and
                    // retMsg, so requestData always continues to the result check.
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
                                data as? RecommendOutData,
                                eagleEyeId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }
                })
        }
        if(result.isSuccess && result.data != null) {
            result.data?.recommendList?.forEach {
                // Copies the response-level trace id onto each item, so an item handed out alone
                // still carries it.
                it.globalTraceId = result.data!!.globalTraceId
            }
            recommendOutData = result.data
            // recommendOutData is updated before the callback runs, and the cache is written after
            // it.
            dataCallback?.invoke(recommendOutData!!.recommendList ?: emptyList())
            updateRecommendToLocalCache(result.data!!)
        } else {
            // On failure, recommendOutData and the cached JSON keep their previous values.
            loge("request error: ${result.exceptionOrNull()}")
        }
    }

    private fun updateRecommendToLocalCache(recommendOutData: RecommendOutData) {
        SharedPreferencesUtil.putStringValue(KEY_NAME, GsonHelper.getInstance().toJson(recommendOutData))
    }

    fun readRecommendFromLocalCache(): RecommendOutData? {
        val value = SharedPreferencesUtil.getStringValue(KEY_NAME, null)
        // Malformed stored JSON is caught and returns null rather than throwing.
        return try {
            GsonHelper.getInstance().fromJson(value, RecommendOutData::class.java)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
    }

    fun restartLooper(now: Boolean = false) {
        stopLooper()
        // Any running loop is cancelled first. With now=false, requests start after 10 s and then
        // follow every 10 s after each one finishes. With now=true, the first request fires
        // immediately.
        pollingJob = MainScope().launch {
            if(!now) {
                delay(LOOPER_TIME)
            }
            while (true) {
                try {
                    requestData()
                } catch (ex: Exception) {
                    // a failed request does not stop polling
                }
                delay(LOOPER_TIME)
            }
        }
    }

    fun stopLooper(preload: Boolean = false) {
        pollingJob?.cancel()
        pollingJob = null
        if(preload) {
            // After polling is cancelled, preload=true fires one extra request in a new scope that
            // pollingJob does not track.
            MainScope().launch {
                requestData()
            }
        }
    }
}
