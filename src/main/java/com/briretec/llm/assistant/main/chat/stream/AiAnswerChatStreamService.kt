/*
 * Turns one chat question into a stream of ChatStreamEvent values by sending a chain of POST
 * requests through MtopBusiness inside a callbackFlow. Each successful reply starts the next
 * request until the server marks the answer finished. Every reply is parsed into side events, such
 * as session, message, thinking node, references and chunks, which are sent straight to the flow's
 * channel. The answer text goes to a FlowTextProcessor, whose callback emits Content and, once
 * both sides are done, Finished. The mutable fields hold per-question state that clearTemp resets,
 * isCancelled gates every send after cancel, and failures are retried up to a limit before being
 * mapped by getErrorMessage.
 */
package com.briretec.llm.assistant.main.chat.stream

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.ChatRecommendDataManager
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ChunkData
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.network.model.EmptyOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.QaChatOutData
import com.briretec.llm.assistant.main.network.model.QachatnData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.network.model.StopAIAnswerInData
import com.briretec.llm.assistant.main.search.ui.FlowTextProcessor
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.trackCustom
import com.taobao.selvodor.GlobalConfig
import com.taobao.diandian.util.AHLog
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import mtopsdk.mtop.util.ErrorConstant

/**
 * AI 问答流式聊天服务
 *
 * 通过 MtopBusiness 连续发起请求，利用 callbackFlow 将请求回调
 * 转换为 Flow<ChatStreamEvent>。服务端内容经 FlowTextProcessor 稳流后输出。
 */
class AiAnswerChatStreamService : IChatStreamService {

    /**
     * Shared request helper used both for the answer polling chain and for the stop call in
     * stopRequest.
     */
    private val mtopBusiness: MtopBusiness = MtopBusiness()

    /**
     * Handle of the request currently in flight; destroyBusiness releases it before every new
     * request and on finish or cancel, so at most one is held at a time.
     */
    private var business: RemoteBusiness? = null
    /**
     * Set by cancel and cleared when a sendMessage flow starts; every emit path checks it so
     * nothing is sent after a cancel, and nextRequest stops the chain while it is set.
     */
    private val isCancelled = AtomicBoolean(false)
    /**
     * Channel of the active callbackFlow; clearTemp sets it to null and sendMessage reassigns it
     * right after, so events go to the latest collector.
     */
    private var eventChannel: SendChannel<ChatStreamEvent>? = null
    /**
     * True while the request chain may continue; finishRequest and cancelRequestInner set it
     * false, which makes nextRequest return without sending another request.
     */
    private var isRunning: Boolean = false
    /**
     * Count of consecutive failures; reset to 0 at start and on every reply that passes the
     * validity checks in onSuccess.
     */
    private var failCount: Int = 0
    private var flowTextProcessor: FlowTextProcessor? = null
    private var items: List<MultiSearchItem>? = null
    private var tempGlobalTraceId: String? = null
    private var tempSessionId: String? = null
    private var tempMessageId: String? = null
    /**
     * Output content of the final reply, passed to FlowTextProcessor.isFinish in sendStreamContent
     * to decide when Finished is sent.
     */
    private var serverFullContent: String = ""
    private var isFinish: Boolean = false
    private var isCacheHit: Boolean = false
    private var sessionIdSent: Boolean = false
    /**
     * Message ids already announced with MessageCreated; clearTemp does not reset this set, so an
     * id announced during an earlier sendMessage call is not announced again.
     */
    private var messageIdSent: MutableSet<String> = mutableSetOf()
    private var isAuxiliaryGenerationAndClinicalHardCaseSend: Boolean = false
    private var benefitRemarkIsSent: Boolean = false
    private var chunkList: List<ChunkInfoData>? = null
    private var tableTitleList: List<String>? = null
    /**
     * Merged snapshot that updateTempResult rebuilds from each reply.
     */
    private var tempResult: SearchSummaryResult? = null

    private var tempSecurityRemark: String? = null

    // 复用的 IO 协程作用域
    private val ioScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO)
    }

    // ==================== IChatStreamService 接口 ====================

    override val sessionId: String
        get() = tempSessionId ?: ""

    /**
     * Returns success with an empty id; the real session id comes from the first reply, is saved
     * in tempSessionId and is announced by SessionCreated.
     */
    override suspend fun createSession(): ChatResult<String> {
        return ChatResult.success("")
    }

    /**
     * No history is kept here; the result is always an empty successful list.
     */
    override suspend fun getHistoryMessages(sessionId: String): ChatResult<List<ChatMessage>> {
        return ChatResult.success(emptyList())
    }

    /**
     * Asks the server to stop generating the current message. It does nothing without a message id
     * or after cancel, and the call runs detached on ioScope so the caller is not blocked.
     */
    override fun stopRequest() {
        val msgId = tempMessageId
        if (!msgId.isNullOrBlank() && !isCancelled.get()) {
            ioScope.launch {
                // The continuation is resumed once, from whichever callback fires, turning the
                // listener into a suspend call whose result is not used here.
                suspendCoroutine<MtopResult<EmptyOutData>> { continuation ->
                    mtopBusiness.request(
                        StopAIAnswerInData(tempMessageId ?: ""),
                        EmptyOutData::class.java,
                        10000,
                        null,
                        MethodEnum.GET,
                        object : IRemoteBusinessRequestListenerCompat {
                            override fun onSuccessCompat(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                data: Any?,
                                apiResult: MtopResponse?
                            ) {
                                // Reads the first x-eagleeye-id header value as the trace id; any
                                // exception while reading it is logged and yields null instead of
                                // breaking the callback.
                                val traceId = try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(MtopResult.success(data as? EmptyOutData, traceId, apiResult?.retCode, apiResult?.retMsg))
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
                                continuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId))
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Each collection starts a fresh question: state is reset, a new processor is built and the
     * first request is sent. The rest of the exchange runs from the listener callbacks until the
     * flow closes.
     */
    override fun sendMessage(
        sessionId: String, message: String,
        list: List<String>, asrOssKeyList: List<String>?
    ): Flow<ChatStreamEvent> = callbackFlow {
        isCancelled.set(false)
        // Must run before eventChannel is assigned, because clearTemp sets it to null and destroys
        // the previous processor.
        clearTemp()
        eventChannel = channel
        isRunning = true
        failCount = 0
        val requestType: Int = REQUEST_TYPE

        // This callback is the only path to Content and Finished events; its second argument is
        // ignored and sendStreamContent reads the isFinish field instead.
        flowTextProcessor = FlowTextProcessor(true) { text, isFinish ->
            sendStreamContent(text)
        }
        // An empty session id and empty lists are sent as null; this same object is passed as the
        // request context and is mutated by nextRequest for later rounds.
        val inData = QachatnData(
            message, sessionId.ifEmpty { null }, "chat", "1", "2",
            null, "", null,
            list.ifEmpty { null },
            asrOssKeyList?.ifEmpty{ null }
        )

        // One listener serves the whole chain: nextRequest passes this listener again, so every
        // round ends back in onSuccess or onError.
        val listener = object : IRemoteBusinessRequestListener {
            override fun onSuccess(
                remoteBusiness: RemoteBusiness?,
                context: Any?, requestType: Int, data: Any?
            ) {
                // The finished request is released first so that nextRequest or retryOrFail can
                // store a new one in business.
                destroyBusiness()
                // A null payload, or a reply with neither messageId nor outputContent, counts as a
                // failure with code "-204" and goes through the retry path.
                if (data == null) {
                    AHLog.Loge(TAG, "服务端数据异常: onSuccess data is null")
                    retryOrFail(context, "-204", "")
                    return
                }
                // Hard cast; a payload of another type throws here.
                val outData = data as QaChatOutData
                // 服务端数据异常：messageId 和 outputContent 都为空，视为失败重试
                if (TextUtils.isEmpty(outData.messageId) && TextUtils.isEmpty(outData.outputContent)) {
                    AHLog.Loge(TAG, "服务端数据异常: messageId和outputContent都为空")
                    retryOrFail(context, "-204", "")
                    return
                }

                // 调整 content 中 markdown 引用与标点的位置
                if (outData.outputContent.isNullOrBlank().not()) {
                    // This runs before the Chunk event, so Chunk carries content after
                    // swapReferenceAndPunctuation but before transformContent in
                    // preProcessOutData.
                    outData.outputContent = MarkdownReferenceChunkUtils.swapReferenceAndPunctuation(outData.outputContent)
                }

                // Only a valid reply resets the counter, so retries count consecutive failures
                // only.
                failCount = 0
                tempGlobalTraceId = outData.globalTraceId
                // ApiFinished goes out as soon as the server flags completion, before the
                // processor has printed the text; Finished comes later from sendStreamContent.
                if (outData.finished) {
                    if (!isCancelled.get()) {
                        eventChannel?.trySend(ChatStreamEvent.ApiFinished(outData.sessionId))
                    }
                }
                // 保存服务端 sessionId
                if (outData.sessionId.isNotEmpty() && tempSessionId != outData.sessionId) {
                    // The session id is saved whenever it changes, but SessionCreated is sent only
                    // once per question, through sessionIdSent, and not after cancel.
                    tempSessionId = outData.sessionId
                    AHLog.Logd(TAG, "保存服务端 sessionId: ${outData.sessionId}")
                    // 发送 SessionCreated 事件
                    if (!sessionIdSent && !isCancelled.get()) {
                        sessionIdSent = true
                        eventChannel?.trySend(ChatStreamEvent.SessionCreated(outData.sessionId))
                    }
                }

                // 发送思考节点的事件：只派发一次
                if (!outData.auxiliaryGeneration.isNullOrBlank()
                    && !isAuxiliaryGenerationAndClinicalHardCaseSend
                    && !isCancelled.get()
                ) {
                    // The flag is set before sending so later replies skip this block even if they
                    // carry the fields again.
                    isAuxiliaryGenerationAndClinicalHardCaseSend = true
                    // A blank value is written as "false"; parseBoolean also gives false for any
                    // text other than "true", ignoring case.
                    if (outData.isClinicalHardCase.isNullOrBlank()) {
                        outData.isClinicalHardCase = "false"
                    }
                    eventChannel?.trySend(
                        ChatStreamEvent.AuxiliaryGenerationAndClinicalHardCaseCreated(
                            java.lang.Boolean.parseBoolean(outData.auxiliaryGeneration),
                            java.lang.Boolean.parseBoolean(outData.isClinicalHardCase)
                        )
                    )
                }

                // 保存分片信息
                if (!outData.chunkList.isNullOrEmpty() && !isCancelled.get()) {
                    // Only a non-empty list replaces the saved one, so a later reply without
                    // chunks keeps the earlier list for Content events.
                    this@AiAnswerChatStreamService.chunkList = outData.chunkList
                }

                // 发送 MessageCreated 事件
                if (outData.sessionId.isNotEmpty()) {
                    val msgId = outData.messageId
                    // MessageCreated and the recommendation prefetch happen once per message id
                    // and only when the reply has a session id; the prefetch uses the first
                    // request's keyword and oss keys.
                    if (!msgId.isNullOrEmpty() && !messageIdSent.contains(msgId)) {
                        if (!isCancelled.get()) {
                            messageIdSent.add(msgId)
                            eventChannel?.trySend(
                                ChatStreamEvent.MessageCreated(
                                    outData.sessionId,
                                    msgId,
                                    tempGlobalTraceId,
                                )
                            )
                            // 预拉取推荐问题数据
                            ChatRecommendDataManager.prefetch(
                                outData.sessionId,
                                outData.messageId,
                                inData.keyword,
                                inData.ossKeyList
                            )
                        }
                    }
                }

                // 权益说明提示卡片：非空且本轮对话首次出现时只发送一次
                if (!outData.remark.isNullOrBlank() && !benefitRemarkIsSent) {
                    // Set before sending, so only the first non-blank remark of a question becomes
                    // a BenefitRemark event.
                    benefitRemarkIsSent = true
                    eventChannel?.trySend(ChatStreamEvent.BenefitRemark(outData.remark!!))
                }

                // 发送 Retrieving 事件：relationDocCount 大于 0 时发送，用来通知ui改变为思考提示样式
                val relationDocCount = outData.relationDocCount
                // Unlike the once-only events above, Retrieving is sent on every reply with a
                // positive count; three replies with relationDocCount 4 send it three times.
                if (!isCancelled.get() && relationDocCount > 0) {
                    eventChannel?.trySend(
                        ChatStreamEvent.Retrieving(
                            emptyList(),
                            relationDocCount,
                            outData.sessionId,
                            outData.messageId,
                            tempGlobalTraceId,
                        )
                    )
                }
                // 发送 References 事件
                if (outData.docInfoList != null) {
                    // items is saved even after cancel, but the event is sent only when not
                    // cancelled; the saved list is also attached to Content and sent again before
                    // Finished.
                    items = outData.docInfoList
                    if (!isCancelled.get()) {
                        eventChannel?.trySend(ChatStreamEvent.References(outData.docInfoList!!))
                    }
                }

                // 保存 tableSummaryTitleList
                if (outData.tableSummaryTitleList != null) {
                    // Kept for Content events; a reply without the list leaves the earlier one in
                    // place.
                    tableTitleList = outData.tableSummaryTitleList
                }

                // 发送 Chunk 事件
                outData.citations?.let { citations ->
                    if (!isCancelled.get()) {
                        // Sent on each reply that carries citations, with that reply's own content
                        // rather than the accumulated text.
                        eventChannel?.trySend(
                            ChatStreamEvent.Chunk(
                                ChunkData(
                                    outData.outputContent,
                                    citations
                                )
                            )
                        )
                    }
                }

                // 预处理 content
                preProcessOutData(outData)

                // 更新 tempResult
                updateTempResult(outData)

                // Stored for nextRequest, stopRequest and the Content, Error, Cancel and Finished
                // events.
                tempMessageId = outData.messageId
                tempSecurityRemark = outData.securityRemark

                // 命中缓存后禁用打字机效果
                if (outData.hitCache == true && !isCacheHit) {
                    isCacheHit = true
                    // Once a cached answer is seen, typewriter output stays off for the rest of
                    // this question; only clearTemp clears the flag.
                    flowTextProcessor?.setEnableTypewriterEffect(false)
                    AHLog.Logd(TAG, "命中缓存，禁用打字机效果")
                }

                // 处理文本内容
                outData.outputContent?.let { content ->
                    if (content.isNotEmpty()) {
                        // Each reply's content is appended as a delta; the processor prints it
                        // later through its callback.
                        flowTextProcessor?.appendDeltaText(content)
                    }
                }

                // 检查是否完成
                isFinish = outData.finished
                // isFinish is assigned before the processor is told the text has ended, so its
                // callback sees the final state. The chain stops here: isRunning is cleared and
                // the request is released, and sendStreamContent sends Finished once
                // isFinish(serverFullContent) holds.
                if (isFinish) {
                    serverFullContent = outData.outputContent ?: ""
                    finishRequest()
                    flowTextProcessor?.noMoreText()
                    AHLog.Logd(TAG, "服务端完成，等待稳流器输出完毕")
                    // Returning skips nextRequest, so no request follows a finished reply.
                    return
                }
                // The context is the QachatnData given as request context; if the cast yields
                // null, nextRequest returns and the chain stops.
                nextRequest(outData.messageId, context as? QachatnData)
            }

            override fun onError(
                remoteBusiness: RemoteBusiness?,
                context: Any?,
                requestType: Int,
                mtopResponse: MtopResponse?
            ) {
                // Logs and reports the failing retCode and retMsg, then takes the same retry path
                // as an invalid success reply.
                AHLog.Loge(TAG, "onError: ${JSON.toJSONString(mtopResponse)}")
                trackCustom("aiChatStreamResult", "fail") {
                    this["retCode"] = mtopResponse?.retCode ?: ""
                    this["retMsg"] = mtopResponse?.retMsg ?: ""
                }
                destroyBusiness()
                retryOrFail(context, mtopResponse?.retCode, mtopResponse?.retMsg)
            }

            // 失败时重试；超过次数或命中拦截错误码时发送 Error 事件
            private fun retryOrFail(context: Any?, retCode: String?, retMsg: String?) {
                // Worked example: the first and second failures give failCount 1 and 2 and retry
                // with the last message id; the third gives 3 and ends with Error. A code in
                // blockedErrorCode ends the chain on the first failure.
                failCount++
                if (failCount < 3 && !blockedErrorCode.contains(retCode)) {
                    nextRequest(tempMessageId, context as? QachatnData)
                } else {
                    // Pausing the processor and clearing isRunning stop both text output and
                    // further requests before the Error event is sent.
                    flowTextProcessor?.pause()
                    cancelRequestInner()
                    val displayRetMsg = getErrorMessage(retCode, retMsg)
                    if (!isCancelled.get()) {
                        eventChannel?.trySend(ChatStreamEvent.Error(retCode, displayRetMsg, tempMessageId, tempSecurityRemark, tempGlobalTraceId))
                    }
                }
            }

            // Continues the chain by reusing the same QachatnData with the latest message id and
            // session id, so each round carries the ids the server returned.
            private fun nextRequest(generatedMsgId: String?, ingData: QachatnData?) {
                // No request is sent after finish, after cancel or without a context, which is
                // what ends the chain.
                if (ingData == null || !isRunning || isCancelled.get()) return
                // A null id leaves the request's previous messageId in place.
                if (generatedMsgId != null) {
                    tempMessageId = generatedMsgId
                    ingData.messageId = generatedMsgId
                }
                if (tempSessionId != null) {
                    ingData.sessionId = tempSessionId!!
                }
                // Recomputes isShowDoc from the references seen so far before each round.
                buildIsNeedShowDoc(ingData)
                destroyBusiness()
                AHLog.Logd(TAG, "next request: ${JSON.toJSONString(ingData)}")
                // The request object is also passed as context, so the next callback can hand it
                // back to nextRequest.
                business = mtopBusiness.request(ingData, QaChatOutData::class.java,
                    requestType, ingData, MethodEnum.POST, this)
            }
        }
        // The first request is sent from the flow builder; later rounds are started only by the
        // listener.
        buildIsNeedShowDoc(inData)
        business = mtopBusiness.request(
            inData, QaChatOutData::class.java, requestType, inData, MethodEnum.POST, listener
        )

        // Suspends the builder until the flow closes; on close, the chain is stopped and the
        // current request released.
        awaitClose {
            AHLog.Logd(TAG, "Flow closed, cancelling request")
            cancelRequestInner()
        }
    }

    /**
     * Stops the current question: sets isCancelled so no callback sends further events, pauses
     * text output and stops the chain. Only a manual cancel tells the collector, through a Cancel
     * event.
     */
    override fun cancel(isManual: Boolean) {
        isCancelled.set(true)
        flowTextProcessor?.pause()
        cancelRequestInner()
        if (isManual) {
            // This send does not check isCancelled, so it still goes out after the flag was set
            // above.
            eventChannel?.trySend(ChatStreamEvent.Cancel(tempMessageId, tempSecurityRemark, tempGlobalTraceId))
        }
    }

    // ==================== 内部方法 ====================

    private fun destroyBusiness() {
        // With nothing in flight, this only leaves business null.
        business?.destroy()
        business = null
    }

    /**
     * search 请求的 showDoc 设置：
     * 无论是否已有 items(references)，目前都设置 showDoc=1
     */
    private fun buildIsNeedShowDoc(inData: QachatnData) {
        // Both branches assign "1" and differ only in the logged text; AppGlobals.alwaysNeedDoc
        // only chooses the branch.
        if (null == items || items!!.isEmpty() || AppGlobals.alwaysNeedDoc) {
            // 第一次请求或者无references, 获取references
            inData.isShowDoc = "1"
            AHLog.Logd(TAG, "设置showDoc=1，获取doc")
        } else {
            // 已有references
            inData.isShowDoc = "1"
            AHLog.Logd(TAG, "设置showDoc=2，不获取doc")
        }
    }

    /**
     * 发送稳流器打印出的文本及相关的状态信息
     *
     * 通过 [eventChannel] 把当前稳流器累积的文本包装成 [ChatStreamEvent.Content]
     * 发送给 Flow 层；若服务端已完成且稳流器输出也完成，则额外发送
     * [ChatStreamEvent.Finished] 表示整条流式会话结束。
     */
    private fun sendStreamContent(txt: String) {
        // After cancel, processor output is dropped here instead of being sent.
        if (isCancelled.get()) {
            return
        }
        AHLog.Logd(TAG, "稳流器输出[${tempMessageId}]: ${txt.takeLast(txt.length)}")

        // Each Content carries the processor's text with the latest saved session, message,
        // chunks, titles and references; an empty references list is sent as null.
        eventChannel?.trySend(
            ChatStreamEvent.Content(
                text = txt,
                isComplete = isFinish,
                isCacheHit = isCacheHit,
                sessionId = tempSessionId,
                messageId = tempMessageId,
                tableTitleList = tableTitleList,
                chunkList = chunkList,
                globalTraceId = tempGlobalTraceId,
                references = if (items.isNullOrEmpty()) null else items,
                securityRemark = tempSecurityRemark
            )
        )
        // 稳流器和服务端都处理完了，才发送 Finished 事件
        if (isFinish && flowTextProcessor?.isFinish(serverFullContent) == true) {
            // References are sent once more before Finished, so the collector gets the final list
            // after the text ends.
            AHLog.Logd(TAG, "稳流器输出完毕，发送 Finished 事件")
            // 等流结束后发送 references 事件
            items?.let { eventChannel?.trySend(ChatStreamEvent.References(it)) }
            eventChannel?.trySend(ChatStreamEvent.Finished(tempMessageId, tempSecurityRemark, tempGlobalTraceId))
        }
    }

    /**
     * Stops the chain after a finished reply but keeps items, unlike cancelRequestInner, so the
     * last references can still go out with Finished.
     */
    private fun finishRequest() {
        isRunning = false
        destroyBusiness()
    }

    /**
     * Used on cancel, flow close and final failure; clearing items also drops references from
     * later Content and Finished events.
     */
    private fun cancelRequestInner() {
        isRunning = false
        items = null
        destroyBusiness()
    }

    /**
     * Rewrites the content before it reaches updateTempResult, the processor and
     * serverFullContent, so all of them see the transformed text.
     */
    private fun preProcessOutData(outData: QaChatOutData) {
        outData.outputContent = MarkdownReferenceChunkUtils.transformContent(outData.outputContent)
    }

    private fun updateTempResult(outData: QaChatOutData) {
        // Created on first use per question, then overwritten field by field, including with null
        // values from replies that lack them.
        val r = tempResult ?: SearchSummaryResult().also { tempResult = it }
        r.summaryNum = outData.summaryNum
        r.availableNum = outData.availableNum
        r.relationMap = outData.relationMap
        r.deductionFailedCode = outData.deductionFailedCode
        r.relationDocCount = outData.relationDocCount
        r.docInfoList = outData.docInfoList
        r.accountType = outData.accountType
        r.remark = outData.remark
        r.securityRemark = outData.securityRemark
        r.evidenceDocList = outData.evidenceDocList
        r.tableSummaryTitleList = outData.tableSummaryTitleList
    }

    /**
     * Resets per-question state except messageIdSent, failCount and isRunning; sendMessage sets
     * the last two itself, and the old processor is destroyed before a new one is made.
     */
    private fun clearTemp() {
        tempSecurityRemark = null
        tempResult = null
        tempMessageId = null
        tempSessionId = null
        isFinish = false
        items = null
        isCacheHit = false
        sessionIdSent = false
        benefitRemarkIsSent = false
        serverFullContent = ""
        flowTextProcessor?.destroy()
        flowTextProcessor = null
        eventChannel = null
        tableTitleList = null
        chunkList = null
        isAuxiliaryGenerationAndClinicalHardCaseSend = false
    }

    companion object {
        private const val TAG = "AiAnswerChatStreamService"
        /**
         * Request type passed with every answer polling request.
         */
        private const val REQUEST_TYPE = 10001

        /**
         * 根据服务端返回的 retCode 转换为用户友好的错误提示
         */
        fun getErrorMessage(retCode: String?, retMsg: String?): String {
            val ctx = GlobalConfig.getApplication()
            // Branches are checked in order, so a code that matches the network checks never
            // reaches the flow-limit or business branches.
            return when {
                // 网络错误
                ErrorConstant.isNetworkError(retCode) || ErrorConstant.is41XResult(retCode)
                    || "ANDROID_SYS_JSONDATA_BLANK" == retCode -> {
                    ctx.getString(R.string.ah_aic_error_network_error)
                }

                // Codes listed in flowLimitErrorCode map to the flow-limit text.
                flowLimitErrorCode.contains(retCode) -> {
                    ctx.getString(R.string.ah_aic_error_flow_limit)
                }

                // The emptiness check guards the !! below; for "FAIL_BIZ_" codes and
                // FAIL_SYS_TRAFFIC_LIMIT, the server's retMsg is shown, with the server-busy text
                // used when it is null.
                !TextUtils.isEmpty(retCode) && (
                retCode!!.startsWith("FAIL_BIZ_")
                    || "FAIL_SYS_TRAFFIC_LIMIT" == retCode ) -> { // 业务错误或系统限流
                    retMsg ?: ctx.getString(R.string.ah_aic_error_server_busy)
                }

                else -> ctx.getString(R.string.ah_aic_error_server_busy)
            }
        }

        /**
         * Codes that end the chain on their first failure instead of being retried.
         */
        private val blockedErrorCode = setOf(
            "FAIL_BIZ_QA_SEARCH_FAILURE",
            "FAIL_BIZ_QA_RISK_HIT",
            "FAIL_BIZ_QA_RISK_INTERCEPT"
        )

        private val flowLimitErrorCode = setOf(
            "ANDROID_SYS_API_FLOW_LIMIT_LOCKED",
            "ANDROID_SYS_API_41X_ANTI_ATTACK",
        )
    }
}
