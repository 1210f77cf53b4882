/*
 * Wraps three callback-based remote requests (a user info check, search key completion and search
 * history deletion) as suspend functions. Each one builds an input object, sends it as a GET
 * through the one shared business instance, and turns the listener's success or error callback
 * into an MtopResult that resumes the suspended coroutine. Both callbacks read the same response
 * header, retCode and retMsg into that result. onDestroy destroys the shared business instance, so
 * no request should start after it.
 */
package com.briretec.llm.assistant.main.search

import android.content.Context

import com.briretec.aichat.manager.AhAicHomaPageManager
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.network.model.SearchHistoryDeleteInData
import com.briretec.llm.assistant.main.network.model.SearchKeyCompleteInData
import com.briretec.llm.assistant.main.network.model.SearchKeyCompleteOutData
import com.briretec.llm.assistant.main.network.model.UserInfoCheckInData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Requests are not serialized here, so calls made from separate coroutines can be in flight on the
 * same business object at the same time.
 */
class SearchSuggestionRepository : BaseRepository {
    /**
     * Lazy, so the business object is built on the first request; if no request was ever made,
     * calling onDestroy creates it just to destroy it.
     */
    private val business by lazy {
        MtopBusiness()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base cleanup and ends the business object for this repository.
        business.destroy()
    }

    /**
     * Returns nothing. A successful check with data is handed to AhAicHomaPageManager, while a
     * failure, or a success without usable data, is dropped without logging.
     */
    suspend fun handleUserInfoCheck(context: Context) {
        // The coroutine stays suspended until one listener callback calls resume. A second resume
        // on the same continuation throws IllegalStateException, so only one of the two callbacks
        // may finish each request.
        val result = suspendCoroutine<MtopResult<UserInfoCheckOutData>> {
                continuation ->
            val userInfoCheckInData = UserInfoCheckInData()
            business.request(
                userInfoCheckInData,
                UserInfoCheckOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        context: Any?,
                        requestType: Int,
                        data: Any?,
                        apiResult: MtopResponse?
                    ) {
                        // A null response or a missing header gives null without an exception. If
                        // the header is present with an empty list, get(0) throws, which is logged
                        // and also gives null, so the result is always built.
                        val eagleId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.success(
                                data as? UserInfoCheckOutData,
                                eagleId,
                                apiResult?.retCode,
                                apiResult?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        context: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val eagleId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // Unlike success, failure takes the header value as its last argument,
                        // after retCode and retMsg, and carries no data.
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                eagleId
                            )
                        )
                    }
                }
            )
        }
        if (result.isSuccess) {
            // The manager receives the caller's context, not the listener's context parameter,
            // which shadows it inside the callbacks.
            result.data?.let { data ->
                AhAicHomaPageManager.getInstance().handleHomePageUserInfo(context, data)
            }
        }
    }

    /**
     * Returns the decoded completion data on success and null on failure, so callers cannot tell a
     * failed request from a successful one whose data was null or of the wrong type.
     */
    suspend fun searchSuggest(key: String): SearchKeyCompleteOutData? {
        val result = suspendCoroutine<MtopResult<SearchKeyCompleteOutData>> { continuation ->
            val inData = SearchKeyCompleteInData(key)
            // Same request and callback shape as the user info check, differing only in the input
            // and expected output types.
            business.request(
                inData,
                SearchKeyCompleteOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        context: Any?,
                        requestType: Int,
                        data: Any?,
                        apiResult: MtopResponse?
                    ) {
                        val eagleId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.success(
                                data as? SearchKeyCompleteOutData,
                                eagleId,
                                apiResult?.retCode,
                                apiResult?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        context: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val eagleId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                eagleId
                            )
                        )
                    }
                }
            )
        }
        if (result.isSuccess) {
            // getOrNull gives the data field that the success callback stored, which may be null
            // after the cast.
            val data = result.getOrNull()
            // Success is logged through loge as well, with the data serialized to JSON.
            loge("search success: ${data?.toJsonString()}")
            return data
        } else {
            // Logs whatever MtopResult reports as its exception for this failure; the retCode and
            // retMsg are not returned to the caller.
            loge("search error: ${result.exceptionOrNull()}")
            return null
        }
    }

    // 删除搜索历史记录
    suspend fun searchHistoryDelete(ids: List<String>?, type: String): ResponseOutData? {
        // The explicit Continuation type pins the result type that the listener resumes with. The
        // ids list may be null and is passed through unchanged, together with the type and a fixed
        // true flag.
        val result: MtopResult<ResponseOutData> =
            suspendCoroutine { continuation: Continuation<MtopResult<ResponseOutData>> ->
                val searchHistoryDeleteInData = SearchHistoryDeleteInData(ids, type, true)
                // The deletion is sent as a GET, like the two lookups above.
                business.request(
                    searchHistoryDeleteInData,
                    ResponseOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onSuccessCompat(
                            business: RemoteBusiness?,
                            context: Any?,
                            requestType: Int,
                            data: Any?,
                            apiResult: MtopResponse?
                        ) {
                            // The header handling matches the other requests: any lookup failure
                            // leaves the value null instead of failing the deletion result.
                            val eagleId =
                                try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            continuation.resume(
                                MtopResult.success(
                                    data as? ResponseOutData,
                                    eagleId,
                                    apiResult?.retCode,
                                    apiResult?.retMsg
                                )
                            )
                        }

                        override fun onError(
                            business: RemoteBusiness?,
                            context: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val eagleId =
                                try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    apiResult?.retCode,
                                    apiResult?.retMsg,
                                    eagleId
                                )
                            )
                        }
                    }
                )
            }
        // On success the possibly null data is returned. Every failure returns null, so a null
        // result does not show which case happened.
        if (result.isSuccess) {
            return result.getOrNull()
        }
        return null
    }
}
