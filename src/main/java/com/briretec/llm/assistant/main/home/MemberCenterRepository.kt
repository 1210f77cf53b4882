/*
 * Wraps five callback-based remote GET calls in suspend functions that each return a typed payload
 * or null. Every function builds an input model and passes it, with the expected output class, to
 * one shared MtopBusiness. It then suspends the coroutine until the listener's success or error
 * callback resumes it with an MtopResult. Both callbacks read the "x-eagleeye-id" response header
 * as a trace id, and the success path casts the delivered object to the expected type. The lazily
 * created business object is the only shared state, so the functions can be called in any order.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.EquityCardInfoInData
import com.briretec.llm.assistant.main.network.model.EquityCardInfoOutData
import com.briretec.llm.assistant.main.network.model.OrderInfoInData
import com.briretec.llm.assistant.main.network.model.OrderInfoOutData
import com.briretec.llm.assistant.main.network.model.PayInfoInData
import com.briretec.llm.assistant.main.network.model.PayInfoOutData
import com.briretec.llm.assistant.main.network.model.PayMethodInData
import com.briretec.llm.assistant.main.network.model.PayMethodOutData
import com.briretec.llm.assistant.main.network.model.UserActivityInfoInData
import com.briretec.llm.assistant.main.network.model.UserActivityInfoOutData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Implements BaseRepository and keeps no per-call state; each request lives only in its own
 * coroutine and listener object.
 */
class MemberCenterRepository : BaseRepository {
    /**
     * Built on first use by whichever request runs first, then reused by all five functions;
     * Kotlin's default lazy is synchronized, so concurrent first calls still get one instance.
     */
    private val business by lazy { MtopBusiness() }
    /**
     * Returns the payload only when the result reports success; a failed call, a missing payload
     * or a payload of another type all come back as null, so callers cannot tell these cases
     * apart.
     */
    suspend fun equityCardQuery(): EquityCardInfoOutData? {
        // The input model is built with no caller-supplied fields.
        val data = EquityCardInfoInData()
        // suspendCoroutine parks the caller until a listener callback calls resume. The
        // continuation must be resumed exactly once, because a second resume throws
        // IllegalStateException. If neither callback ever fires, this call never returns, because
        // suspendCoroutine does not respond to cancellation.
        val result: MtopResult<EquityCardInfoOutData> = suspendCoroutine {
            // Arguments are the input model, the class the caller expects back, the number 10000,
            // null and the GET method, followed by the listener that completes the coroutine.
            business.request(data,
                EquityCardInfoOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // Success path: data is the delivered object and response the raw response;
                    // either may be null.
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        // The header lookup is wrapped so that any exception, such as get(0) on an
                        // empty header list, is logged under the tag safeCall and yields a null
                        // trace id, instead of escaping before resume runs and leaving the
                        // coroutine suspended.
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // as? turns a null or differently typed data object into null rather than
                        // throwing, so a success result may carry no data; retCode and retMsg are
                        // copied from the response, and the trace id is the second argument here.
                        it.resume(
                            MtopResult.success(
                                data as? EquityCardInfoOutData,
                                traceId,
                                response?.retCode,
                                response?.retMsg ?: null
                            )
                        )
                    }

                    // Error path: only the raw response is available, and if it is null then code,
                    // message and trace id are all null.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        // The same guarded trace id extraction as the success callback, so resume
                        // below is always reached.
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // failure takes null data, then code, message and the trace id last, an
                        // argument order that differs from success.
                        it.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                traceId
                            )
                        )
                    }
                })
        }
        // Maps a successful result to its data and every other result to null; trace id, code and
        // message go no further than this line.
        return if (result.isSuccess) result.data else null
    }

    /**
     * Same flow as equityCardQuery, with the caller's payOrderNo carried in the input model.
     */
    suspend fun getOrderInfo(payOrderNo: String): OrderInfoOutData? {
        // payOrderNo is handed to the input model without any check here, so an empty string is
        // sent as it is.
        val data = OrderInfoInData(payOrderNo)
        val result: MtopResult<OrderInfoOutData> = suspendCoroutine {
            business.request(data,
                OrderInfoOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // On success, the delivered object is kept only if it is an OrderInfoOutData.
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.success(
                                data as? OrderInfoOutData,
                                traceId,
                                response?.retCode,
                                response?.retMsg ?: null
                            )
                        )
                    }

                    // A null apiResult still resumes the coroutine, with a failure that has no
                    // code, message or trace id.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                traceId
                            )
                        )
                    }
                })
        }
        // Null here covers both an error callback and a success whose data was missing or not an
        // OrderInfoOutData.
        return if (result.isSuccess) result.data else null
    }

    /**
     * Both strings are passed unchecked, in this order, to the input model.
     */
    suspend fun getPayInfo(payToolCode: String, rightProductId: String): PayInfoOutData? {
        val data = PayInfoInData(payToolCode, rightProductId)
        val result: MtopResult<PayInfoOutData> = suspendCoroutine {
            business.request(data,
                PayInfoOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // Example: if the listener delivers null data together with a response, the
                    // result is a success with null data, and getPayInfo still returns null.
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.success(
                                data as? PayInfoOutData,
                                traceId,
                                response?.retCode,
                                response?.retMsg ?: null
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
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                traceId
                            )
                        )
                    }
                })
        }
        // Only the payload leaves this function; error codes from a failed call are not passed on
        // to the caller.
        return if (result.isSuccess) result.data else null
    }

    /**
     * The platform string goes unchanged into the input model; otherwise the flow matches the
     * other functions.
     */
    suspend fun getPayMethodInfo(platform: String): PayMethodOutData? {
        val data = PayMethodInData(platform)
        // All functions use the same business object, so concurrent calls share one MtopBusiness
        // while each keeps its own listener and continuation.
        val result: MtopResult<PayMethodOutData> = suspendCoroutine {
            business.request(data,
                PayMethodOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.success(
                                data as? PayMethodOutData,
                                traceId,
                                response?.retCode,
                                response?.retMsg ?: null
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
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                traceId
                            )
                        )
                    }
                })
        }
        return if (result.isSuccess) result.data else null
    }

    /**
     * An input model with no arguments, like equityCardQuery, returning the user activity payload
     * or null.
     */
    suspend fun getUserActivityInfo(): UserActivityInfoOutData? {
        val data = UserActivityInfoInData()
        // The listener is a new object for each call and captures only this call's continuation.
        val result: MtopResult<UserActivityInfoOutData> = suspendCoroutine {
            business.request(data,
                UserActivityInfoOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.success(
                                data as? UserActivityInfoOutData,
                                traceId,
                                response?.retCode,
                                response?.retMsg ?: null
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
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        it.resume(
                            MtopResult.failure(
                                null,
                                apiResult?.retCode,
                                apiResult?.retMsg,
                                traceId
                            )
                        )
                    }
                })
        }
        // As in the other functions, a success yields its data and anything else yields null.
        return if (result.isSuccess) result.data else null
    }
}
