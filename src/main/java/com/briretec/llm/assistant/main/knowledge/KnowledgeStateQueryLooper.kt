/*
 * Polls the server every two seconds for the download state of a set of document ids until each
 * one reaches a final state. Each addQueryDocs call adds ids to one shared synchronized set and
 * launches a polling coroutine in the given scope. Each round sends the whole current set in one
 * request, turning the listener callback into a suspend call. Ids that come back as succeeded or
 * failed are removed and passed to onStateChange on the main dispatcher. A loop ends once the set
 * is empty.
 */
package com.briretec.llm.assistant.main.knowledge

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem
import com.briretec.llm.assistant.main.network.model.KnowledgeContentListOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeStateQueryInData
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.diandian.util.AHLog
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import java.util.Collections
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class KnowledgeStateQueryLooper(private val scope: CoroutineScope) {
    companion object {
        const val TAG = "KnowledgeStateQueryLooper"
        /**
         * Delay in milliseconds before the first request and between rounds.
         */
        const val LOOPER_INTERVAL = 2_000L
    }

    /**
     * Called on the main dispatcher only with the items that reached a final state in a round, and
     * never with an empty list.
     */
    var onStateChange: ((List<KnowledgeContentItem>) -> Unit)? = null

    /**
     * The set is shared by callers and every running loop. Duplicate ids collapse and insertion
     * order is kept. The loop builds its request from a toList copy.
     */
    private val queryIdQueue: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet<String>())
    private val business by lazy { MtopBusiness() }

    /**
     * An empty list returns without launching anything. Otherwise a new loop is launched even if
     * one is already running.
     */
    fun addQueryDocs(docIds: List<String>) {
        if (docIds.isEmpty()) return
        queryIdQueue.addAll(docIds)
        AHLog.Logi(TAG, "add to queryQueue queue=$queryIdQueue")
        start()
    }

    /**
     * Unlike stop, this leaves the scope alive. Running loops exit at their next emptiness check.
     */
    fun cancelAll() {
        queryIdQueue.clear()
    }

    /**
     * True only while the id is still waiting for a final state.
     */
    fun isRunning(docId: String): Boolean {
        return docId in queryIdQueue
    }

    private fun start() {
        scope.launch {
            if (queryIdQueue.isEmpty()) {
                AHLog.Logd(TAG, "lopper docId empty")
                return@launch
            }

            AHLog.Logd(TAG, "startQuery:${queryIdQueue.toString()}")
            // The first request is sent only after one full interval.
            delay(LOOPER_INTERVAL)

            do {
                // A snapshot of the set, so the request gets a fixed list while other threads may
                // add or remove ids.
                val doDoc = queryIdQueue.toList()
                val inData = KnowledgeStateQueryInData(doDoc)
                // Suspends until one of the two listener callbacks resumes it with a success or a
                // failure result.
                val result = suspendCoroutine<MtopResult<KnowledgeContentListOutData>> { cont ->
                    business.request(inData, KnowledgeContentListOutData::class.java, 10000, null, MethodEnum.GET,
                        object : IRemoteBusinessRequestListenerCompat {
                            override fun onError(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                apiResult: MtopResponse?
                            ) {
                                apiResult?.toString()
                                // Trace id of the failed request, if the server sent one
                                val traceId = if (apiResult != null) {
                                    // A missing header yields null. An empty header list makes
                                    // get(0) throw, which is logged and also yields null.
                                    try {
                                        apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                    } catch (e: Exception) {
                                        loge("safeCall", e)
                                        null
                                    }
                                } else {
                                    null
                                }
                                // A failure result carries no data, only the server code, message
                                // and trace id.
                                cont.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId))
                            }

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
                                } else {
                                    null
                                }
                                // If the data is not a KnowledgeContentListOutData, it becomes
                                // null inside a success result.
                                cont.resume(
                                    MtopResult.success(
                                        data as? KnowledgeContentListOutData,
                                        traceId,
                                        response?.retCode,
                                        response?.retMsg
                                    )
                                )
                            }
                        })
                }
                // A failed round changes nothing, so the same ids are requested again in the next
                // round.
                if (result.isSuccess) {
                    withContext(Dispatchers.Main) {
                        val idWithState = arrayListOf<KnowledgeContentItem>()
                        result.data?.result?.forEach {
                            // Items still in progress are not touched and stay queued.
                            if (it.downloadState == KnowledgeDownloadState.DOWNLOAD_FAIL.type || it.downloadState == KnowledgeDownloadState.DOWNLOAD_SUCCESS.type) {
                                // remove returns false if another loop or cancelAll already
                                // dropped the id, so each finished id is reported at most once.
                                if (queryIdQueue.remove(it.docId)) {
                                    idWithState.add(it)
                                }
                            }
                        }
                        if (idWithState.isNotEmpty()) {
                            onStateChange?.invoke(idWithState)
                        }
                    }
                }
                // Once the loop exits, ids added later are polled only because addQueryDocs starts
                // a new loop.
                if (queryIdQueue.isEmpty()) {
                    AHLog.Logd(TAG, "lopper docId empty")
                    break
                }
                AHLog.Logd(TAG, "startQuery:${queryIdQueue.toString()}")
                delay(LOOPER_INTERVAL)
            } while (true)
        }
    }

    /**
     * Cancelling the scope also cancels every other coroutine in it, and later addQueryDocs calls
     * launch nothing that runs.
     */
    fun stop() {
        queryIdQueue.clear()
        scope.cancel()
    }
}
