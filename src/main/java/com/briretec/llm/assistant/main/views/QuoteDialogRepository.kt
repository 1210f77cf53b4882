/*
 * Wraps four callback-based remote calls (guideline overview, paper overview, knowledge save and
 * chunk translation) as suspend functions that report their outcome as an MtopResult. Each method
 * builds its request model and suspends with suspendCoroutine. It then registers a listener whose
 * onError resumes with a failure and whose onSuccessCompat resumes with a success, both carrying
 * the response's retCode, retMsg and trace id. All four go through one shared, lazily created
 * MtopBusiness and run inside safeCall, so an exception raised while starting a request becomes a
 * failure result with code "EXCEPTION".
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewInData
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeSaveInData
import com.briretec.llm.assistant.main.network.model.KnowledgeSaveOutData
import com.briretec.llm.assistant.main.network.model.PaperOverviewInData
import com.briretec.llm.assistant.main.network.model.PaperOverviewOutData
import com.briretec.llm.assistant.main.network.model.TranslateChunkInData
import com.briretec.llm.assistant.main.network.model.TranslateChunkOutData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class QuoteDialogRepository {

    /**
     * Created on the first request of any method and then reused by all four for the life of this
     * repository; Kotlin's default lazy initialisation is synchronised, so concurrent first calls
     * still build only one instance.
     */
    private val mtop by lazy { MtopBusiness() }

    /**
     * 获取指南概览。
     */
    suspend fun fetchGuidelineOverview(docId: String): MtopResult<GuidelineOverviewOutData> {
        return safeCall("获取指南概览异常") {
            // The caller stays suspended until the listener resumes it; the listener must resume
            // exactly once, since a second resume on the same continuation throws
            // IllegalStateException and a listener that never fires leaves the caller suspended.
            suspendCoroutine { continuation ->
                val req = GuidelineOverviewInData(docId = docId)
                val callback = object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        reference: RemoteBusiness?,
                        context: Any?,
                        requestType: Int,
                        response: MtopResponse?
                    ) {
                        response?.toString()
                        // The failure carries no exception, only the server's retCode and retMsg,
                        // which are both null when response is null; traceId() also accepts a null
                        // response.
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                response?.retCode,
                                response?.retMsg,
                                response.traceId()
                            )
                        )
                    }

                    override fun onSuccessCompat(
                        reference: RemoteBusiness?,
                        context: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        // The safe cast means a payload of another type, or no payload at all,
                        // still yields a success whose data is null, so callers must check data as
                        // well as the success state.
                        continuation.resume(
                            MtopResult.success(
                                data = data as? GuidelineOverviewOutData,
                                traceId = response.traceId(),
                                retCode = response?.retCode,
                                retMsg = response?.retMsg
                            )
                        )
                    }
                }
                // An exception thrown while issuing the request escapes suspendCoroutine and is
                // turned into a failure result by the surrounding safeCall.
                mtop.request(req, GuidelineOverviewOutData::class.java, 10000, null, MethodEnum.GET, callback)
            }
        }
    }

    /**
     * 获取文献概览。
     */
    suspend fun fetchPaperOverview(docId: String): MtopResult<PaperOverviewOutData> {
        // Same flow as fetchGuidelineOverview; only the request model, the expected result class
        // and the default error message differ.
        return safeCall("获取文献概览异常") {
            suspendCoroutine { continuation ->
                val req = PaperOverviewInData(docId = docId)
                val callback = object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(reference: RemoteBusiness?, context: Any?, requestType: Int, response: MtopResponse?) {
                        response?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                response?.retCode,
                                response?.retMsg,
                                response.traceId()
                            )
                        )
                    }

                    override fun onSuccessCompat(reference: RemoteBusiness?, context: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
                        continuation.resume(
                            MtopResult.success(
                                data = data as? PaperOverviewOutData,
                                traceId = response.traceId(),
                                retCode = response?.retCode,
                                retMsg = response?.retMsg
                            )
                        )
                    }
                }
                mtop.request(req, PaperOverviewOutData::class.java, 10000, null, MethodEnum.GET, callback)
            }
        }
    }

    /**
     * 保存知识条目。
     */
    suspend fun saveKnowledge(docId: String, docType: String): MtopResult<KnowledgeSaveOutData> {
        // The request model is built inline in the mtop.request call below, with docType stored in
        // the model's type field.
        return safeCall("保存异常") {
            suspendCoroutine { continuation ->
                val callback = object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(reference: RemoteBusiness?, context: Any?, requestType: Int, response: MtopResponse?) {
                        response?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                response?.retCode,
                                response?.retMsg,
                                response.traceId()
                            )
                        )
                    }

                    override fun onSuccessCompat(reference: RemoteBusiness?, context: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
                        continuation.resume(
                            MtopResult.success(
                                data = data as? KnowledgeSaveOutData,
                                traceId = response.traceId(),
                                retCode = response?.retCode,
                                retMsg = response?.retMsg
                            )
                        )
                    }
                }
                mtop.request(
                    KnowledgeSaveInData(
                        docId = docId,
                        type = docType
                    ),
                    KnowledgeSaveOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    callback
                )
            }
        }
    }

    /**
     * 分段翻译。
     */
    suspend fun translateChunk(chunk: String?, fullContext: String?): MtopResult<TranslateChunkOutData> {
        // chunk and fullContext may be null and are passed unchanged to TranslateChunkInData; this
        // method does no validation of its own.
        return safeCall("翻译异常") {
            suspendCoroutine { continuation ->
                val callback = object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(reference: RemoteBusiness?, context: Any?, requestType: Int, response: MtopResponse?) {
                        response?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                null,
                                response?.retCode,
                                response?.retMsg,
                                response.traceId()
                            )
                        )
                    }

                    override fun onSuccessCompat(reference: RemoteBusiness?, context: Any?, requestType: Int, data: Any?, response: MtopResponse?) {
                        continuation.resume(
                            MtopResult.success(
                                data = data as? TranslateChunkOutData,
                                traceId = response.traceId(),
                                retCode = response?.retCode,
                                retMsg = response?.retMsg
                            )
                        )
                    }
                }
                mtop.request(
                    TranslateChunkInData(
                        chunk = chunk,
                        fullContext = fullContext
                    ),
                    TranslateChunkOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    callback
                )
            }
        }
    }

    // Turns any exception from the request into an "EXCEPTION" failure result.
    private inline fun <T> safeCall(defaultMessage: String, block: () -> MtopResult<T>): MtopResult<T> {
        // Because safeCall is inline, block may call suspendCoroutine; only exceptions thrown
        // while the block runs are caught, whereas errors reported through onError arrive as
        // ordinary failure results and never reach this catch.
        return try {
            block()
        } catch (e: Exception) {
            // An exception whose message is null, for example one constructed without a message,
            // falls back to defaultMessage, such as "翻译异常" for translateChunk.
            MtopResult.failure(e, "EXCEPTION", e.message ?: defaultMessage)
        }
    }
}

// Reads the eagleeye trace id from the response headers.
private fun MtopResponse?.traceId(): String? {
    // A null response, as onError may receive, gives a null trace id without logging anything.
    if (this == null) return null
    return try {
        // Only the first value of the header is used; an empty value list makes get(0) throw
        // IndexOutOfBoundsException, which is logged and turned into null, so building a result
        // never fails on a missing trace id.
        headerFields?.get("x-eagleeye-id")?.get(0)
    } catch (e: Exception) {
        loge("safeCall", e)
        null
    }
}
