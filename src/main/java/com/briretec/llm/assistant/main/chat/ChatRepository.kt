/*
 * Gathers the chat screen's data access behind one repository. Streaming send, cancel, stop,
 * session creation and history fetch go to the stream service, and the in-memory history paging
 * goes to ChatHistoryCacheManager. The remaining calls are one-shot MtopBusiness requests. Each
 * one builds an input model, sends it with a 10000 timeout, and suspends in suspendCoroutine until
 * the success or error listener resumes it with an MtopResult. Some methods hand that MtopResult
 * back raw, while others reduce it to a ChatResult or a nullable value. All three collaborators
 * are created per instance and are released together in onDestroy.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.cache.ChatHistoryCacheManager
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.stream.AiAnswerChatStreamService
import com.briretec.llm.assistant.main.chat.stream.ChatResult
import com.briretec.llm.assistant.main.chat.stream.ChatStreamEvent
import com.briretec.llm.assistant.main.chat.stream.IChatStreamService
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ChatMessageIdsInData
import com.briretec.llm.assistant.main.network.model.ChatMessageIdsOutData
import com.briretec.llm.assistant.main.network.model.ChatMessageScreenShotInData
import com.briretec.llm.assistant.main.network.model.ChatMessageScreenShotOutData
import com.briretec.llm.assistant.main.network.model.ChatShareCopyInData
import com.briretec.llm.assistant.main.network.model.ChatShareCopyOutData
import com.briretec.llm.assistant.main.network.model.ContentFormatInData
import com.briretec.llm.assistant.main.network.model.ContentFormatOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestInData
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.network.model.QaHistoryInData
import com.briretec.llm.assistant.main.network.model.QaHistoryOutData
import com.briretec.llm.assistant.main.network.model.ShareInfoData
import com.briretec.llm.assistant.main.network.model.ShareInfoInData
import com.briretec.llm.assistant.main.network.model.ShareInfoOutData
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.share.toShareContent
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.Flow

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Holds no state of its own beyond the three collaborators, so two repository instances share no
 * stream, cache or request object.
 */
class ChatRepository : BaseRepository {


    /**
     * Declared as the interface but constructed as AiAnswerChatStreamService here. That one object
     * serves sendMessage, cancelStream, stopRequest, getHistoryMessages, createSession and
     * onDestroy, so changing this line changes the backend for all of them at once.
     */
    private val streamService: IChatStreamService = AiAnswerChatStreamService()

    /**
     * A single request helper reused by every network method below; each call passes its own input
     * model, output class, timeout and HTTP method.
     */
    private val mtop = MtopBusiness()

    /**
     * 执行发送消息
     */
    fun sendMessage(
        sessionId: String,
        message: String,
        list: List<String>,
        asrOssKeyList: List<String>? = null
    ): Flow<ChatStreamEvent> = streamService.sendMessage(sessionId, message, list, asrOssKeyList)

    /**
     * isManual is forwarded untouched; onDestroy relies on the false default when it cancels
     * during teardown.
     */
    fun cancelStream(isManual: Boolean = false) = streamService.cancel(isManual)


    /**
     * 停止/取消请求
     */
    fun stopRequest() = streamService.stopRequest()

    /**
     * 历史缓存管理
     */
    val historyCacheManager = ChatHistoryCacheManager()


    /**
     * 获取初始消息列表
     */
    suspend fun initializeHistory(sessionId: String): ChatResult<ChatHistoryCacheManager.InitResult> {
        // Must run before the paging calls below, which read from the same cache manager this
        // fills for the given session.
        return historyCacheManager.initialize(sessionId)
    }

    /**
     * 加载最新消息
     */
    suspend fun getLatestHistoryMessages(count: Int): ChatResult<List<ChatMessage.AIMessage>> {
        // Delegates to the cache, whose ChatResult carries the messages or the failure as-is;
        // count is not checked here.
        return historyCacheManager.getLatestMessages(count)
    }

    /**
     * 加载最旧消息
     */
    suspend fun getOldestHistoryMessages(count: Int): ChatResult<List<ChatMessage.AIMessage>> {
        // Same contract as getLatestHistoryMessages but reads from the other end of the cached
        // history.
        return historyCacheManager.getOldestMessages(count)
    }

    /**
     * 获取缓存的第一条消息
     */
    fun getFirstCachedMessage(): ChatMessage.AIMessage? {
        // Synchronous, unlike the suspend loaders; returns null when the cache manager has nothing
        // at its head.
        return historyCacheManager.getFirstMessage()
    }


    /**
     * 清空缓存
     */
    fun clearHistoryCache() {
        // Also called by onDestroy, so calling it earlier and then destroying is harmless double
        // clearing.
        historyCacheManager.clear()
    }

    /**
     * 缓存消息
     */
    fun cacheMessage(message: ChatMessage.AIMessage) {
        // Adds to the same cache that the finished-message counters below read from.
        historyCacheManager.cacheMessage(message)
    }

    /**
     * The following counters and getters are plain synchronous pass-throughs to the cache manager
     * and add no logic of their own.
     */
    fun getAllFinishedMessage(): List<ChatMessage.AIMessage> {
        return historyCacheManager.getAllFinishedMessage()
    }

    fun totalFinishSize(): Int {
        return historyCacheManager.totalFinishSize()
    }

    fun countFinishedMessages(): Int {
        return historyCacheManager.countFinishedMessages()
    }

    fun getFirstFinishedMessage(): ChatMessage.AIMessage? {
        return historyCacheManager.getFirstFinishedMessage()
    }

    fun getHistoryTotalSize(): Int {
        return historyCacheManager.getTotalSize()
    }

    /**
     * The default toIndex of -1 is forwarded unchanged; any range rules are applied by getMessages
     * in the cache manager.
     */
    suspend fun getHistoryMessages(fromIndex: Int, toIndex: Int = -1): ChatResult<List<ChatMessage.AIMessage>> {
        return historyCacheManager.getMessages(fromIndex, toIndex)
    }

    /**
     * Returns the MtopResult without unwrapping, so the caller must check success and a null data
     * field itself.
     */
    suspend fun getAllMessageId(sessionId: String): MtopResult<ChatMessageIdsOutData> {
        val data = ChatMessageIdsInData(sessionId)
        // The coroutine stays suspended until one listener callback calls resume; suspendCoroutine
        // gives no cancellation, and a second resume on the same continuation would throw
        // IllegalStateException.
        return suspendCoroutine { continuation ->
            mtop.request(data, ChatMessageIdsOutData::class.java, 10000, methodEnum = MethodEnum.GET, listener = object : IRemoteBusinessRequestListenerCompat {
                // Runs when the request completes successfully; packs the parsed payload plus
                // retCode, retMsg and trace id into a success result.
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?
                ) {
                    // A missing header yields null through the safe calls, while an empty header
                    // list makes get(0) throw. That exception is caught and logged, so the trace
                    // id becomes null and the call still resumes.
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // The payload is cast with as?, so an object of any other type becomes null
                    // data inside a success result instead of throwing.
                    continuation.resume(
                        MtopResult.success(
                            data = data as? ChatMessageIdsOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }

                // Error path: data is always null here, and retCode and retMsg are null when
                // apiResult itself is null.
                override fun onError(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?
                ) {
                    val traceId = try {
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                    )
                }
            })
        }
    }

    /**
     * Unlike getAllMessageId, this collapses the outcome to a nullable value, so retCode, retMsg
     * and trace id are not available to the caller.
     */
    suspend fun getScreenShotData(sessionId: String, messageIds: List<String>): ChatMessageScreenShotOutData? {
        val data = ChatMessageScreenShotInData(sessionId, messageIds)
        // Same listener pattern as getAllMessageId, with the cast target changed to
        // ChatMessageScreenShotOutData.
        val result = suspendCoroutine<MtopResult<ChatMessageScreenShotOutData>> { continuation ->
            mtop.request(data, ChatMessageScreenShotOutData::class.java, 10000, methodEnum = MethodEnum.GET, listener = object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?
                ) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            data = data as? ChatMessageScreenShotOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }

                override fun onError(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?
                ) {
                    val traceId = try {
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                    )
                }
            })
        }
        // Gated on isApiSuccess rather than isSuccess. An API success with null data returns null,
        // exactly like an error.
        return if (result.isApiSuccess() && result.data != null) {
            result.data
        } else {
            null
        }
    }

    // 获取分享信息
    suspend fun getShareInfo(scene: String, params: ShareInfoData): ChatResult<ShareUtils.ShareContent> {
        // The share parameters are serialized to one JSON string and sent as a single field
        // alongside the scene.
        val data = ShareInfoInData(scene, toJsonString(params))
        // Same callback-to-MtopResult bridge as the methods above, typed for ShareInfoOutData.
        val result = suspendCoroutine<MtopResult<ShareInfoOutData>> { continuation ->
            mtop.request(data, ShareInfoOutData::class.java, 10000, methodEnum = MethodEnum.GET, listener = object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?
                ) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            data = data as? ShareInfoOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }

                override fun onError(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?
                ) {
                    val traceId = try {
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                    )
                }
            })
        }
        // On success the payload is converted with toShareContent. For example, an onError with a
        // null retMsg reaches the else branch with the fixed fallback text as the exception
        // message.
        return if (result.isSuccess() && result.data != null) {
            ChatResult.success(result.data!!.toShareContent())
        } else {
            ChatResult.failure(Exception(result.retMsg ?: "获取分享信息失败"))
        }
    }

    /**
     * Both arguments may be null and are passed into the input model as given; the raw MtopResult
     * goes back to the caller.
     */
    suspend fun shareCopyHistorySessionId(shareId: String?, sign: String?): MtopResult<ChatShareCopyOutData> {
        val data = ChatShareCopyInData(shareId, sign)
        // Resumes exactly once per request, from whichever of the two listeners fires.
        return suspendCoroutine { continuation ->
            mtop.request(data, ChatShareCopyOutData::class.java, 10000, methodEnum = MethodEnum.GET, listener = object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?
                ) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            data = data as? ChatShareCopyOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }

                override fun onError(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?
                ) {
                    val traceId = try {
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                    )
                }
            })
        }
    }

    // 获取推荐问题
    suspend fun getSuggestQuestions(sessionId: String, suggestNum: Int = 3, chatText: String): ChatResult<List<String>> {
        // suggestNum defaults to 3 and is the only positional argument; chatText and sessionId are
        // passed by name to the input model.
        val data = MultiSearchSuggestInData(suggestNum, chatText = chatText, sessionId = sessionId)
        // Same bridge as above, typed for MultiSearchSuggestOutData.
        val result = suspendCoroutine<MtopResult<MultiSearchSuggestOutData>> { continuation ->
            mtop.request(data, MultiSearchSuggestOutData::class.java, 10000, methodEnum = MethodEnum.GET, listener = object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?
                ) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            data = data as? MultiSearchSuggestOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }

                override fun onError(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?
                ) {
                    val traceId = try {
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                    )
                }
            })
        }
        return if (result.isSuccess() && result.data != null) {
            // A null result list inside a successful response becomes an empty list. The caller
            // therefore sees success with zero suggestions rather than a failure.
            ChatResult.success(result.data!!.result ?: emptyList())
        } else {
            // Covers both the error callback and a success callback whose payload failed the as?
            // cast.
            ChatResult.failure(Exception(result.retMsg ?: "获取推荐问题失败"))
        }
    }

    // 格式化内容
    suspend fun formatContent(messageId: String?, originSearchSummary: String?, keyword: String?): String? {
        // The only request here sent with MethodEnum.POST; the others use GET.
        val data = ContentFormatInData(messageId, originSearchSummary, keyword)
        // Same bridge as above, typed for ContentFormatOutData.
        val result = suspendCoroutine<MtopResult<ContentFormatOutData>> { continuation ->
            mtop.request(data, ContentFormatOutData::class.java, 10000, methodEnum = MethodEnum.POST, listener = object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?
                ) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            data = data as? ContentFormatOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }

                override fun onError(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?
                ) {
                    val traceId = try {
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                    )
                }
            })
        }
        // No separate null check on data here. getOrNull yields null for a missing payload, so a
        // failed call and a success without outputContent both return null and cannot be told
        // apart.
        return if (result.isSuccess()) {
            result.getOrNull()?.let {
                // The formatted text is logged in full before being returned.
                log("内容格式转换成功: ${it.outputContent}")
                it.outputContent
            }
        } else {
            null
        }
    }

    // ===== 历史对话接口 =====
    suspend fun getHistoryMessages(sessionId: String): ChatResult<List<ChatMessage>> {
        // History for a session comes from the stream service, not from the cache manager or the
        // mtop requests in this class.
        return streamService.getHistoryMessages(sessionId)
    }

    /**
     * The new session id is produced by the stream service and returned wrapped in a ChatResult.
     */
    suspend fun createSession(): ChatResult<String> {
        return streamService.createSession()
    }

    /**
     * Stops the in-flight request first, then cancels the stream with isManual false, then drops
     * cached history so nothing survives the owner's lifecycle.
     */
    override fun onDestroy() {
        stopRequest()
        cancelStream()
        historyCacheManager.clear()
    }

    /**
     * 查询历史对话记录
     */
    suspend fun getQaHistory(
        sessionId: String, pageNo: Int, pageSize: Int = 2, sort: String = "asc"
    ): ChatResult<QaHistoryOutData> {
        // Defaults ask for pages of 2 records in ascending order; pageNo is passed through with no
        // range check.
        val data = QaHistoryInData(
            sessionId = sessionId,
            pageNo = pageNo,
            pageSize = pageSize,
            sort = sort
        )

        // Same callback-to-MtopResult bridge as the other requests, typed for QaHistoryOutData.
        val result = suspendCoroutine<MtopResult<QaHistoryOutData>> { continuation ->
            mtop.request(data, QaHistoryOutData::class.java, 10000, methodEnum = MethodEnum.GET, listener = object : IRemoteBusinessRequestListenerCompat {
                override fun onSuccessCompat(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, response: MtopResponse?
                ) {
                    val traceId = try {
                        response?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.success(
                            data = data as? QaHistoryOutData,
                            traceId = traceId,
                            retCode = response?.retCode,
                            retMsg = response?.retMsg
                        )
                    )
                }

                override fun onError(
                    remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?
                ) {
                    val traceId = try {
                        apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    continuation.resume(
                        MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                    )
                }
            })
        }

        // The !! is reached only after the null check on the same line. Any failure, including a
        // null payload after success, becomes a ChatResult failure with retMsg or the fixed
        // fallback text.
        return if (result.isSuccess() && result.data != null) {
            ChatResult.success(result.data!!)
        } else {
            ChatResult.failure(Exception(result.retMsg ?: "获取历史记录失败"))
        }
    }
}
