/*
 * Keeps in-memory caches of history lists and screen or filter conditions, each filled by an Mtop
 * request that is turned from a listener callback into a suspend call with suspendCoroutine. Every
 * getter looks at its own cache first and only goes to the network when the entry is missing or
 * empty, or when a caller asks for real-time data. On success the getter stores the result before
 * returning it. The refresh functions fire background requests on an IO scope that overwrite the
 * two history slots. The fields are shared between callers' coroutines and those background
 * launches, and nothing orders their writes.
 */
package com.briretec.llm.assistant.main.qa.cache

import android.annotation.SuppressLint
import android.app.Application
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FastScreenConditionInData
import com.briretec.llm.assistant.main.network.model.FastScreenConditionOutData
import com.briretec.llm.assistant.main.network.model.ScreenLayoutConfigInData
import com.briretec.llm.assistant.main.network.model.ScreenLayoutConfigOutData
import com.briretec.llm.assistant.main.network.model.SearchConditionOutData
import com.briretec.llm.assistant.main.network.model.SearchHistoryInData
import com.briretec.llm.assistant.main.network.model.SearchHistoryOutData
import com.briretec.llm.assistant.main.network.model.SearchScreenConditionInData
import com.briretec.llm.assistant.main.network.model.SearchScreenConditionOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.login4android.Login
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The suppression silences the lint warning about keeping a Context-type value in a static
 * singleton; the application field below is that value.
 */
@SuppressLint("StaticFieldLeak")
object InputCaches {
    /**
     * Must be assigned from outside before it is read, otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
    /**
     * A null value or an empty resultList counts as a miss, so getQAHistory requests again on its
     * next call.
     */
    private var qaHistoryCache: SearchHistoryOutData? = null
    /**
     * Follows the same miss rule as qaHistoryCache, but for the "SEARCH" history that
     * getSearchHistory and the refresh functions fill.
     */
    private var searchHistoryCache: SearchHistoryOutData? = null
    /**
     * Only the refresh functions use this scope, and they keep no reference to the jobs they
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Lazy, so the MtopBusiness instance is created on the first request rather than when the
     * object is loaded.
     */
    private val business: MtopBusiness by lazy { MtopBusiness() }
    /**
     * Starts as an empty default instance rather than null, so getSearchConditions can fill its
     * fields in place and always return a non-null object.
     */
    private var searchConditionCache = SearchScreenConditionOutData()

    /**
     * Keys are "$type-$scene"; for example, type "A" with scene "B" is stored under "A-B".
     */
    private var sceneFastConditions = mutableMapOf<String, FastScreenConditionOutData>()
    /**
     * Keyed "$apiName-$scene" by getSearchCondition, which returns any entry found here without
     * checking its contents.
     */
    private var sceneSearchConditions = mutableMapOf<String, SearchScreenConditionOutData>()
    /**
     * Holds one layout config per "$type-$scene" key; getScreenCondition returns any stored entry
     * unless real-time data is requested.
     */
    private val screenConditions by lazy { mutableMapOf<String, ScreenLayoutConfigOutData>() }

    /**
     * Sends the fixed condition API name with "MAIN" and a 10000 timeout. It returns the decoded
     * data only when the result reports isSuccess, and null otherwise. Data can still be null on
     * success if the response body was not a SearchConditionOutData.
     */
    private suspend fun requestCondition(): SearchConditionOutData? =
        suspendCoroutine<MtopResult<SearchConditionOutData>> { continuation ->
            business.request(
                SearchScreenConditionInData(
                    "mtop.briretec.doctor.llm.search.condition",
                    "MAIN"
                ), SearchConditionOutData::class.java, 10000, null, MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // The `as?` cast turns a response of the wrong type into null data instead of
                    // throwing, so a success result can carry no data.
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        // trace id from the response header, null when it can't be read
                        val traceId = if (response != null) {
                            // get(0) throws IndexOutOfBoundsException when the header list is
                            // empty, so the lookup is wrapped in try and any exception becomes a
                            // null trace id.
                            try {
                                response.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else null
                        // A suspendCoroutine continuation may be resumed only once; a second
                        // resume throws IllegalStateException.
                        continuation.resume(
                            MtopResult.success(
                                data as? SearchConditionOutData,
                                traceId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }

                    // The failure result carries no data, and the trace id is passed last here,
                    // unlike success where it comes second.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        // The header lookup repeats the one on the success path, so a failed call
                        // still reports its trace id when the header is present.
                        val traceId = if (apiResult != null) {
                            try {
                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else null
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                traceId
                            )
                        )
                    }
                }
            )
        }.run {
            // The run block unwraps the MtopResult, so callers see only the data or null and lose
            // the retCode and retMsg.
            if (isSuccess) {
                data
            } else null
        }

    /**
     * Loads the history list for the given type ("MULTIPLE_QUESTION_ANSWER" or "SEARCH" in this
     * object), asking the server for distinct entries. It returns null on failure or when no
     * session is valid.
     */
    private suspend fun requestHistory(type: String): SearchHistoryOutData? {
        // No request is sent without a valid login session. The null result is stored by the
        // callers, so the next getter call tries again once the user is logged in.
        if (!Login.checkSessionValid()) return null
        return suspendCoroutine<MtopResult<SearchHistoryOutData>> { continuation ->
            business.request(
                SearchHistoryInData(type = type, isDistinct = true),
                SearchHistoryOutData::class.java,
                10000, null, MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // Wraps the history payload in a success result using the same cast and
                    // trace-id handling as the other requests.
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
                        } else null
                        continuation.resume(
                            MtopResult.success(
                                data as? SearchHistoryOutData,
                                traceId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }

                    // Reports a failed history request as a failure result with null data and the
                    // response's retCode, retMsg and trace id.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = if (apiResult != null) {
                            try {
                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else null
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                traceId
                            )
                        )
                    }
                }
            )
        }.run {
            // Uses getOrNull on success, so a successful response whose body failed the cast still
            // yields null.
            if (this.isSuccess) {
                this.getOrNull()
            } else {
                // Failures are only logged; the caller gets null and the cache slot is overwritten
                // with it.
                loge("search history error:${this.exceptionOrNull()}")
                null
            }
        }
    }

    /**
     * Resets only the two history slots; the condition maps and searchConditionCache keep their
     * contents across this call.
     */
    fun clearCache() {
        qaHistoryCache = null
        searchHistoryCache = null
    }

    /**
     * 获取筛选条件
     * @param isRealTime 是否实时获取
     * @return 返回结果
     */
    @Deprecated("废弃")
    suspend fun getFastCondition(
        type: String,
        scene: String,
        isRealTime: Boolean = false // 判断是否可以读取缓存
    ): FastScreenConditionOutData? {
        // For example, type "A" with scene "B" gives the key "A-B", shared by reads and writes in
        // this method.
        val key = "$type-$scene"
        val cacheResult = sceneFastConditions[key]
        // The cache is used only when the stored entry has non-empty conditions and isRealTime is
        // false. A stored entry with an empty conditions list triggers a new request even without
        // isRealTime.
        if (!cacheResult?.conditions.isNullOrEmpty() && !isRealTime)
            return cacheResult
        val newCache =
            suspendCoroutine<MtopResult<FastScreenConditionOutData>> { continuation ->
                business.request(
                    FastScreenConditionInData(type, scene),
                    FastScreenConditionOutData::class.java, 10000, null, MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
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
                            } else null
                            continuation.resume(
                                MtopResult.success(
                                    data as? FastScreenConditionOutData,
                                    traceId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }

                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val traceId = if (apiResult != null) {
                                try {
                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            } else null
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    apiResult?.retCode,
                                    apiResult?.retMsg,
                                    traceId
                                )
                            )
                        }
                    }
                )
            }
        // On failure or null data this returns the earlier cached entry, which may be null or the
        // empty-conditions entry that caused the refetch.
        return if (newCache.isSuccess && newCache.data != null) {
            // apply stores the fetched object under the key and returns that same object.
            newCache.data!!.apply {
                sceneFastConditions[key] = this
            }
        } else {
            cacheResult
        }
    }

    /**
     * Lazily loads the QA history, then serves it from qaHistoryCache until that value is cleared
     * or empty.
     */
    suspend fun getQAHistory(): SearchHistoryOutData? {
        // An empty list counts as a miss, so a user with no QA history causes a request on every
        // call.
        if (qaHistoryCache?.resultList.isNullOrEmpty()) {
            qaHistoryCache = requestHistory(type = "MULTIPLE_QUESTION_ANSWER")
        }
        return qaHistoryCache
    }

    /**
     * Unlike getFastCondition, this method has no fallback: a failed fetch returns null.
     */
    suspend fun getScreenCondition(
        type: String,
        scene: String,
        isRealTime: Boolean = false // 判断是否可以读取缓存
    ): ScreenLayoutConfigOutData? {
        val key = "$type-$scene"
        // Any stored entry is returned as is, whatever it contains, whenever real-time data is not
        // requested.
        if (!isRealTime) {
            screenConditions[key]?.let {
                return it
            }
        }
        val newCache =
            suspendCoroutine<MtopResult<ScreenLayoutConfigOutData>> { continuation ->
                business.request(
                    ScreenLayoutConfigInData(type, scene),
                    ScreenLayoutConfigOutData::class.java, 10000, null, MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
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
                            } else null
                            continuation.resume(
                                MtopResult.success(
                                    data as? ScreenLayoutConfigOutData,
                                    traceId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }

                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val traceId = if (apiResult != null) {
                                try {
                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            } else null
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    apiResult?.retCode,
                                    apiResult?.retMsg,
                                    traceId
                                )
                            )
                        }
                    }
                )
            }
        // Gated on isApiSuccess rather than isSuccess. When a real-time fetch fails, this returns
        // null even though the old entry stays in screenConditions for later non-real-time calls.
        return if (newCache.isApiSuccess && newCache.data != null) {
            newCache.data!!.apply {
                screenConditions[key] = this
            }
        } else {
            null
        }
    }

    /**
     * 获取筛选条件
     * @return 返回结果
     */
    @Deprecated("废弃")
    suspend fun getSearchCondition(
        apiName: String,
        scene: String
    ): SearchScreenConditionOutData? {
        // Unlike the other condition getters, there is no real-time flag here; once a key is
        // stored, its entry is returned for the rest of the process.
        val key = "$apiName-$scene"
        val cacheResult = sceneSearchConditions[key]
        // Any non-null entry is a hit, even one with empty lists.
        if (cacheResult != null)
            return cacheResult
        val newCache =
            suspendCoroutine<MtopResult<SearchScreenConditionOutData>> { continuation ->
                business.request(
                    SearchScreenConditionInData(apiName, scene),
                    SearchScreenConditionOutData::class.java, 10000, null, MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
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
                            } else null
                            continuation.resume(
                                MtopResult.success(
                                    data as? SearchScreenConditionOutData,
                                    traceId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }

                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val traceId = if (apiResult != null) {
                                try {
                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            } else null
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    apiResult?.retCode,
                                    apiResult?.retMsg,
                                    traceId
                                )
                            )
                        }
                    }
                )
            }
        // This line is reached only when cacheResult was null, so the else branch always returns
        // null.
        return if (newCache.isSuccess && newCache.data != null) {
            newCache.data!!.apply {
                sceneSearchConditions[key] = this
            }
        } else {
            cacheResult
        }
    }

    /**
     * Refetches when any of the three condition lists is null or empty. Results are copied field
     * by field into the same cached instance, so callers holding an earlier reference see the
     * update.
     */
    suspend fun getSearchConditions(): SearchScreenConditionOutData {
        if (searchConditionCache.jcqTypeConditions.isNullOrEmpty() ||
            searchConditionCache.publishDateConditions.isNullOrEmpty() ||
            searchConditionCache.typeConditions.isNullOrEmpty()
        ) {
            // A null result leaves the cached lists as they were, and the same partly empty object
            // is returned.
            val newConditionCache = requestCondition()
            // When only one of the two VOs is present, only that VO's fields are updated. Because
            // a missing VO leaves its lists empty, the next call fetches again.
            newConditionCache?.literatureConditionResponseVO?.let {
                searchConditionCache.publishDateConditions = it.publishDateConditions
                searchConditionCache.jcqTypeConditions = it.jcqTypeConditions
            }
            // The type list comes from a different sub-object than the two literature lists above
            // it, so the three lists can be filled on separate calls.
            newConditionCache?.guideConditionResponseVO?.let {
                searchConditionCache.typeConditions = it.typeConditions
            }
        }
        return searchConditionCache
    }

    /**
     * Lazily loads the "SEARCH" history and serves it from searchHistoryCache until that value is
     * cleared or empty.
     */
    suspend fun getSearchHistory(): SearchHistoryOutData? {
        // An empty resultList counts as a miss, just as in getQAHistory.
        if (searchHistoryCache?.resultList.isNullOrEmpty()) {
            searchHistoryCache = requestHistory("SEARCH")
        }
        return searchHistoryCache
    }

    /**
     * Starts two independent requests that may finish in either order. Each stores its result,
     * even null, so a failure or a logged-out session clears that slot and the next getter call
     * fetches again.
     */
    fun refreshInputCache() {
        scope.launch {
            qaHistoryCache = requestHistory(type = "MULTIPLE_QUESTION_ANSWER")
        }
        scope.launch {
            searchHistoryCache = requestHistory(type = "SEARCH")
        }
    }

    /**
     * Refreshes only the QA history slot in the background; the call returns before the request
     * completes.
     */
    fun refreshQaInputCache() {
        scope.launch {
            // The same "MULTIPLE_QUESTION_ANSWER" history type that getQAHistory requests is
            // written into its slot. Whichever write lands last decides what getQAHistory
            // returns while that value is non-empty.
            qaHistoryCache = requestHistory(type = "MULTIPLE_QUESTION_ANSWER")
        }
    }

    /**
     * Refreshes only the search history slot in the background, storing null on failure. That
     * makes getSearchHistory request again on its next call.
     */
    fun refreshSearchInputCache() {
        scope.launch {
            searchHistoryCache = requestHistory(type = "SEARCH")
        }
    }
}
