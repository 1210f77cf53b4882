/*
 * Serves suggestion lists for a chat message, keyed by session and message id, from an in-memory
 * cache or a shared network fetch. prefetch starts a fetch early, and getRecommendData either
 * returns the cached list or awaits the same Deferred, so each key has at most one active request
 * at a time. A successful fetch fills the list cache, and the trace id cache only when the list is
 * non-empty. clearCache empties both caches and cancels the in-flight fetches, so their waiters
 * get null.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestInData
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * 对话推荐数据管理器 - 带缓存功能
 * 支持预取数据，并支持异步等待机制
 */
object ChatRecommendDataManager {

    // 缓存 Key: "sessionId_messageId"
    private val cache = ConcurrentHashMap<String, List<String>>()

    // TraceId 缓存 Key: "sessionId_messageId" -> globalTraceId
    private val traceIdCache = ConcurrentHashMap<String, String>()

    // 正在进行的请求，用于避免重复请求，值为 Deferred 对象
    private val pendingRequests = ConcurrentHashMap<String, Deferred<List<String>?>>()

    /**
     * The SupervisorJob keeps one failed fetch from cancelling the scope or the other fetches that
     * run in it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val mtop by lazy { MtopBusiness() }

    /**
     * Null ids become empty strings, so (null, "m1") and ("", "m1") both give "_m1" and share one
     * entry.
     */
    private fun buildCacheKey(sessionId: String?, messageId: String?): String {
        return "${sessionId.orEmpty()}_${messageId.orEmpty()}"
    }

    /**
     * 核心请求方法
     * 返回 List<String>，出错或结果为空返回 null
     */
    private suspend fun fetchData(
        key: String,
        keyword: String,
        sessionId: String?,
        ossKeyList: List<String>?
    ): List<String>? {
        val inData = MultiSearchSuggestInData(
            keyword = keyword,
            sessionId = sessionId,
            ossKeyList = ossKeyList
        )
        // Suspends until the listener resumes. Each callback resumes exactly once, with a failure
        // or success MtopResult that carries the x-eagleeye-id header.
        val result = suspendCoroutine<MtopResult<MultiSearchSuggestOutData>> { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = MultiSearchSuggestOutData::class.java,
                requestType = 10 * 1000,
                requestContext = null,
                methodEnum = MethodEnum.GET,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        // The lookup sits in a try because get(0) throws on an empty header list.
                        // That failure is only logged and leaves eagleeye null.
                        var eagleeye: String? = null
                        try {
                            eagleeye =
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                        }
                        continuation.resume(
                            MtopResult.failure<MultiSearchSuggestOutData>(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                eagleeye,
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
                        var eagleeye: String? = null
                        try {
                            eagleeye =
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                        }
                        continuation.resume(
                            MtopResult.success(
                                data as? MultiSearchSuggestOutData,
                                eagleeye,
                                response?.retCode,
                                response?.retMsg,
                            )
                        )
                    }
                }
            )
        }
        // If clearCache cancelled this fetch while the request was out, this throws. Nothing is
        // then written to traceIdCache, and the async block skips writing to cache.
        currentCoroutineContext().ensureActive()
        // A transport failure or missing payload returns null, which getOrCreateRequest does not
        // cache, so a later call fetches again.
        if (!result.isSuccess || result.data == null) {
            return null
        }

        // result 是 nullable 的 List<String>?，需要安全取出
        val suggestList = result.data!!.result
        if (suggestList.isNullOrEmpty()) {
            return null
        }

        // The trace id is stored under the same key as the list, and only when the list is
        // non-empty.
        result.data!!.globalTraceId?.let { traceId ->
            traceIdCache[key] = traceId
        }

        return suggestList
    }

    /**
     * 获取或创建请求 - 统一处理 Job 的创建和管理
     */
    @Synchronized
    private fun getOrCreateRequest(
        key: String,
        keyword: String,
        sessionId: String?,
        ossKeyList: List<String>?
    ): Deferred<List<String>?> {
        // @Synchronized makes this check and the put below atomic across callers. An active
        // Deferred is shared, while a completed or cancelled one is replaced by a new fetch.
        pendingRequests[key]?.let { existingDeferred ->
            if (existingDeferred.isActive) {
                return existingDeferred
            }
        }

        // The fetch runs in the manager's scope, not the caller's. If one awaiting caller is
        // cancelled, it only stops waiting and the shared request continues.
        val newDeferred = scope.async {
            try {
                val data = fetchData(key, keyword, sessionId, ossKeyList)
                if (data != null) {
                    cache[key] = data
                }
                data
            } finally {
                // Inside async the Job is this Deferred. The entry is removed only if it still
                // points to this Deferred, so a newer request under the same key is left alone.
                val self = coroutineContext[Job]
                pendingRequests.computeIfPresent(key) { _, d -> if (d === self) null else d }
            }
        }

        // If the body finishes before this put, a completed Deferred is stored. The isActive check
        // above then replaces it on the next call.
        pendingRequests[key] = newDeferred
        return newDeferred
    }

    /**
     * 清除所有缓存和进行中的请求
     */
    fun clearCache() {
        cache.clear()
        traceIdCache.clear()
        // Cancelling makes every awaiting getRecommendData receive CancellationException, which it
        // turns into (null, false).
        pendingRequests.values.forEach { it.cancel() }
        pendingRequests.clear()
    }

    /**
     * 获取指定会话和消息的 globalTraceId
     */
    fun getGlobalTraceId(sessionId: String?, messageId: String?): String? {
        val key = buildCacheKey(sessionId, messageId)
        return traceIdCache[key]
    }

    /**
     * 获取推荐数据
     * 首先检查缓存，如果没有则等待正在进行的请求或发起新请求
     */
    suspend fun getRecommendData(
        sessionId: String?,
        messageId: String?,
        keyword: String,
        ossKeyList: List<String>? = null
    ): Pair<List<String>?, Boolean> {
        // The Boolean is true only on a cache hit. Fresh, failed and cancelled results all report
        // false.
        val key = buildCacheKey(sessionId, messageId)

        // 1. 检查缓存
        val cachedData = cache[key]
        if (cachedData != null) {
            return Pair(cachedData, true)
        }

        // 2. 获取或创建请求并等待
        return try {
            val deferred = getOrCreateRequest(key, keyword, sessionId, ossKeyList)
            val data = deferred.await()
            Pair(data, false)
        } catch (e: CancellationException) {
            // Rethrows only when the caller's own coroutine was cancelled. If just the shared
            // Deferred was cancelled, the caller gets (null, false).
            currentCoroutineContext().ensureActive()
            Pair(null, false)
        } catch (_: Exception) {
            // Any other failure from the fetch becomes (null, false) instead of propagating.
            Pair(null, false)
        }
    }

    /**
     * 预取接口 - 提前发起请求
     */
    fun prefetch(sessionId: String?, messageId: String?, keyword: String, ossKeyList: List<String>? = null) {
        // Does not suspend and does not wait for the result. It returns right after the request is
        // registered, or immediately when the key is already cached.
        val key = buildCacheKey(sessionId, messageId)

        if (!cache.containsKey(key)) {
            getOrCreateRequest(key, keyword, sessionId, ossKeyList)
        }
    }
}
