package com.briretec.llm.assistant.main.network

import com.briretec.llm.assistant.main.utils.loge
import com.taobao.selvodor.business.BaseRemoteBusiness
import com.taobao.ecoupon.network.DianApiInData
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.tao.stream.IMtopStreamListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import mtopsdk.mtop.domain.MtopResponse

/**
 * Generic Mtop business wrapper
 *
 * Supports both callback pattern and coroutine pattern with timeout control
 *
 * Usage:
 * // Callback pattern
 * mtopBusiness.post<Data>(request, listener = object : IRemoteBusinessRequestListenerCompat {
 *     override fun onSuccessCompat(...) { ... }
 *     override fun onError(...) { ... }
 * })
 *
 * // Coroutine pattern with timeout (recommended)
 * val result = mtopBusiness.requestWithTimeout<Data>(request) // 60s default timeout
 *
 * // Coroutine pattern with custom timeout
 * val result = mtopBusiness.requestWithTimeout<Data>(request, timeoutMillis = 30000L) // 30s
 */
class MtopBusiness : BaseRemoteBusiness() {

    // ==================== Post Request Methods ====================

    /**
     * POST request
     *
     * @param requestDo Request data object
     * @param requestType Request type for callback identification
     * @param requestContext Context object passed through callbacks
     * @param listener Callback listener for async results
     * @return RemoteBusiness instance for managing the request lifecycle
     */
    inline fun <reified T> post(
        requestDo: DianApiInData?,
        requestType: Int = 10000,
        requestContext: Any? = null,
        listener: IRemoteBusinessRequestListener? = null
    ): RemoteBusiness? = request(
        requestDo,
        T::class.java,
        requestType,
        requestContext,
        mtopsdk.mtop.domain.MethodEnum.POST,
        listener
    )

    // ==================== Generic Request Methods ====================

    /**
     * Generic network request
     *
     * @param requestDo Request data object
     * @param clazz Response data type
     * @param requestType Request type for callback identification
     * @param requestContext Context object passed through callbacks
     * @param methodEnum HTTP method (GET, POST, etc.)
     * @param listener Callback listener for async results
     * @return RemoteBusiness instance for managing the request lifecycle
     */
    fun request(
        requestDo: DianApiInData?,
        clazz: Class<*>,
        requestType: Int,
        requestContext: Any? = null,
        methodEnum: mtopsdk.mtop.domain.MethodEnum = mtopsdk.mtop.domain.MethodEnum.GET,
        listener: IRemoteBusinessRequestListener? = null
    ): RemoteBusiness? {
        if (requestDo != null) {
            // Every request sent through this method goes out with DATA_TYPE reset to null,
            // whatever the caller set. A null requestDo is passed to startRequest unchanged.
            requestDo.DATA_TYPE = null
        }
        return startRequest(
            requestDo,
            clazz,
            requestType,
            requestContext,
            methodEnum,
            listener
        )
    }

    // ==================== Stream Methods ====================

    /**
     * Stream interface
     *
     * Returns streaming response
     *
     * @param requestDo Request data object
     * @param requestType Request type for callback identification
     * @param requestContext Context object passed through callbacks
     * @param listener Stream listener for receiving streaming data
     * @return RemoteBusiness instance for managing the stream lifecycle
     */
    inline fun <reified T> stream(
        requestDo: DianApiInData?,
        requestType: Int = 10000,
        requestContext: Any? = null,
        listener: IMtopStreamListener? = null
    ): RemoteBusiness? = startStreamRequest(
        requestDo,
        T::class.java,
        requestType,
        requestContext,
        mtopsdk.mtop.domain.MethodEnum.GET,
        listener
    )

    // ==================== Coroutine Methods ====================

    /**
     * Coroutine-friendly request
     *
     * Suspends until the listener reports success or failure.
     *
     * @param requestDo Request data object
     * @param requestType Request type for callback identification
     * @param requestContext Context object passed through callbacks
     * @param methodEnum HTTP method (GET, POST, etc.)
     * @return MtopResult wrapper containing success/failure state
     */
    suspend inline fun <reified T> request(
        requestDo: DianApiInData?,
        requestType: Int = 10000,
        requestContext: Any? = null,
        methodEnum: mtopsdk.mtop.domain.MethodEnum = mtopsdk.mtop.domain.MethodEnum.GET
    ): MtopResult<T> = request(requestDo, T::class.java, requestType, requestContext, method = methodEnum)

    /**
     * Coroutine-friendly request that names its request and response types, e.g. request<In, Out>(inData).
     */
    suspend inline fun <reified In : DianApiInData, reified Out> request(inData: In): MtopResult<Out> =
        request(inData, Out::class.java)

    /**
     * Coroutine-friendly request with the response data class given as a Class
     *
     * Suspends until the listener reports success or failure.
     *
     * @param data Request data object
     * @param outDataClass Response data type
     * @param requestType Request type for callback identification
     * @param requestContext Context object passed through callbacks
     * @param method HTTP method (GET, POST, etc.)
     * @return MtopResult wrapper containing success/failure state
     */
    suspend fun <T> request(
        data: DianApiInData?,
        outDataClass: Class<T>,
        requestType: Int = 10000,
        requestContext: Any? = null,
        method: mtopsdk.mtop.domain.MethodEnum = mtopsdk.mtop.domain.MethodEnum.GET
    ): MtopResult<T> = kotlinx.coroutines.suspendCancellableCoroutine<MtopResult<T>> { cont ->
        request(
            data,
            outDataClass,
            requestType,
            requestContext,
            method,
            object : IRemoteBusinessRequestListenerCompat {
                // These callbacks resume without an isCompleted check, so each request must report
                // exactly one of success or error. A second resume of the
                // continuation throws IllegalStateException.
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?,
                    requestContext: Any?,
                    requestType: Int,
                    data: Any?,
                    response: MtopResponse?
                ) {
                    val traceId = if (response != null) {
                        try {
                            // Trace id is the first value of the x-eagleeye-id header. An empty
                            // value list makes get(0) throw, which is logged, and the trace id
                            // becomes null.
                            response.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                    } else {
                        null
                    }
                    // Data of another type yields a success with null data rather than a
                    // ClassCastException (a primitive class is checked as its boxed type).
                    @Suppress("UNCHECKED_CAST")
                    cont.resume(
                        MtopResult.success(
                            if ((outDataClass as Class<*>).kotlin.javaObjectType.isInstance(data)) data as T else null,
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
                    } else {
                        null
                    }
                    // failure takes (exception, code, msg, traceId), while success takes (data,
                    // traceId, code, msg). Keep the argument order when editing either call.
                    cont.resume(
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

    /**
     * Coroutine-friendly request with timeout and cancellation support
     *
     * Note: Unlike [requestWithTimeout], this version also cancels the
     * underlying network request when timeout occurs, preventing network leaks.
     * This method waits for final result from listener.
     *
     * Use this when you want to ensure network request is also cancelled on timeout.
     *
     * @param requestDo Request data object
     * @param timeoutMillis Timeout in milliseconds (default: 60 seconds)
     * @param requestType Request type for callback identification
     * @param requestContext Context object passed through callbacks
     * @param methodEnum HTTP method (GET, POST, etc.)
     * @return MtopResult wrapper containing success/failure state
     */
    suspend inline fun <reified T> requestWithTimeoutAndCancel(
        requestDo: DianApiInData?,
        timeoutMillis: Long = 60_000L,
        requestType: Int = 10000,
        requestContext: Any? = null,
        methodEnum: mtopsdk.mtop.domain.MethodEnum = mtopsdk.mtop.domain.MethodEnum.GET
    ): MtopResult<T> = try {
        withTimeout(timeoutMillis) {
            // suspendCancellableCoroutine rather than suspendCoroutine, so the cancellation from
            // withTimeout reaches invokeOnCancellation and the wait ends at the deadline.
            kotlinx.coroutines.suspendCancellableCoroutine<MtopResult<T>> { cont ->
                var remoteBusiness: RemoteBusiness? = null

                // Cancel underlying network request when coroutine is cancelled (due to timeout)
                cont.invokeOnCancellation {
                    loge("Request cancelled, cancelling network request")
                    // Safe call because remoteBusiness is null until request() returns, and
                    // request() itself may return null.
                    remoteBusiness?.destroy()
                }

                try {
                    // The handle is assigned only after the cancellation handler is registered. If
                    // cancellation runs before request() returns, remoteBusiness is still null and
                    // nothing is destroyed.
                    remoteBusiness = request(
                        requestDo,
                        T::class.java,
                        requestType,
                        requestContext,
                        methodEnum,
                        object : IRemoteBusinessRequestListenerCompat {
                            override fun onSuccessCompat(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                data: Any?,
                                response: MtopResponse?
                            ) {
                                // Skips resuming once the continuation has completed, whether
                                // cancelled by the timeout, resumed by the other callback or
                                // failed at start, so a late or repeated callback is dropped.
                                if (!cont.isCompleted) {
                                    val traceId = if (response != null) {
                                        try {
                                            response.headerFields?.get("x-eagleeye-id")?.get(0)
                                        } catch (e: Exception) {
                                            loge("safeCall", e)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                    cont.resume(
                                        MtopResult.success(
                                            data as? T,
                                            traceId,
                                            response?.retCode,
                                            response?.retMsg
                                        )
                                    )
                                }
                            }

                            override fun onError(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                apiResult: MtopResponse?
                            ) {
                                if (!cont.isCompleted) {
                                    val traceId = if (apiResult != null) {
                                        try {
                                            apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                        } catch (e: Exception) {
                                            loge("safeCall", e)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                    cont.resume(
                                        MtopResult.failure(
                                            null,
                                            apiResult?.retCode,
                                            apiResult?.retMsg,
                                            traceId
                                        )
                                    )
                                }
                            }
                        }
                    )
                } catch (e: Exception) {
                    // A synchronous throw from request() becomes an EXCEPTION failure here instead
                    // of leaving the continuation suspended until the timeout.
                    if (!cont.isCompleted) {
                        cont.resume(
                            MtopResult.failure(
                                null,
                                "EXCEPTION",
                                e.message ?: "请求启动失败"
                            )
                        )
                    }
                }
            }
        }
    } catch (e: TimeoutCancellationException) {
        // TimeoutCancellationException is a CancellationException and so an Exception. It has to
        // be caught before the generic handler below to come back as TIMEOUT. A null requestDo
        // logs "null" as the name.
        loge("Request timeout after ${timeoutMillis}ms for request: ${requestDo?.javaClass?.simpleName}")
        MtopResult.failure(
            null,
            "TIMEOUT",
            "请求超时，请稍后重试"
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other exception is returned as an EXCEPTION failure and not rethrown.
        loge("Request failed with exception", e)
        MtopResult.failure(
            null,
            "EXCEPTION",
            e.message ?: "请求异常"
        )
    }

    /**
     * Coroutine-friendly request with timeout
     *
     * Note: Timeout only cancels the coroutine wait, NOT the underlying network request.
     * The network request may still continue in background for this version.
     *
     * @param requestDo Request data object
     * @param timeoutMillis Timeout in milliseconds (default: 60 seconds)
     *                The timeout wraps the entire request lifecycle including listener callbacks
     * @param requestType Request type for callback identification
     * @param requestContext Context object passed through callbacks
     * @param methodEnum HTTP method (GET, POST, etc.)
     * @return MtopResult wrapper containing success/failure state
     */
    suspend inline fun <reified T> requestWithTimeout(
        requestDo: DianApiInData?,
        timeoutMillis: Long = 60_000L,
        requestType: Int = 10000,
        requestContext: Any? = null,
        methodEnum: mtopsdk.mtop.domain.MethodEnum = mtopsdk.mtop.domain.MethodEnum.GET
    ): MtopResult<T> = try {
        // No RemoteBusiness handle is kept on this path, so nothing is destroyed when the timeout
        // fires. requestWithTimeoutAndCancel keeps the handle for that.
        withTimeout(timeoutMillis) {
            request<T>(
                requestDo,
                requestType,
                requestContext,
                methodEnum
            )
        }
    } catch (e: TimeoutCancellationException) {
        // Same catch order as in requestWithTimeoutAndCancel, so a timeout maps to TIMEOUT and not
        // EXCEPTION.
        loge("Request timeout after ${timeoutMillis}ms for request: ${requestDo?.javaClass?.simpleName}")
        MtopResult.failure(
            null,
            "TIMEOUT",
            "请求超时，请稍后重试"
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        loge("Request failed with exception", e)
        MtopResult.failure(
            null,
            "EXCEPTION",
            e.message ?: "请求异常"
        )
    }
}
