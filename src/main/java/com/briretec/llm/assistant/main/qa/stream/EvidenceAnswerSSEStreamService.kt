/*
 * Streams evidence-switch answers over server-sent events: request() resets shared state and
 * launches an OkHttp POST on an IO coroutine, whose body is read line by line and parsed into
 * SseData. Each parsed payload goes to the registered OnResponseListener and its outputContent is
 * fed into a FlowTextProcessor, whose callback re-serializes the latest result with the processed
 * text and hands it to the MTOP stream listener. Failures funnel into retryRequest or
 * retryRequestWithError, which share one failure counter and give up at three. Callbacks check
 * isRunning and compare the current call by identity, so output from cancelled or replaced calls
 * is dropped.
 */
package com.briretec.llm.assistant.main.qa.stream

import com.alibaba.fastjson.JSON
import com.briretec.llm.assistant.main.network.TokenManager
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchInData
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.search.ui.FlowTextProcessor
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.logw
import com.taobao.selvodor.business.GsonHelper
import com.taobao.diandian.util.AHLog
import com.taobao.tao.stream.IMtopStreamListener
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 引证信息切换 SSE 流式输出服务
 * 使用 OKHttp 实现
 */
class EvidenceAnswerSSEStreamService : IEvidenceAnswerStreamService {

    private val TAG = "EvidenceAnswerSSEStreamService"

    /**
     * Set true by request() and false by finishRequest and cancelRequestInner; while true,
     * request() ignores new calls, and when false the read loop and the retry paths in the
     * callbacks stop.
     */
    @Volatile
    internal var isRunning = false

    // 失败次数
    @Volatile
    private var failCount = 0

    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.IO)

    // OKHttp 客户端
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // 当前请求调用
    @Volatile
    private var call: Call? = null

    // 文本处理器
    private var flowTextProcessor: FlowTextProcessor? = null

    // 临时上下文
    private var tempContext: Any? = null

    // 临时请求类型
    private var tempRequestType: Int = 0

    // 临时结果
    private var tempResult: EvidenceSwitchOutData? = null

    // 临时MessageId
    private var tempMessageId: String? = null

    // 是否结束
    private var isFinish = false

    // MTOP流式监听器
    private var mtopStreamListener: IMtopStreamListener? = null

    // 响应监听器
    private var onResponseListener: OnResponseListener<EvidenceSwitchOutData>? = null

    /**
     * 构建SSE请求的URL
     */
    private fun buildUrl(): HttpUrl {
        // The value is used only as the host, so it must be a bare host name; an invalid host
        // makes HttpUrl.Builder throw, which executeSSERequest catches and turns into a retry.
        val baseUrl = AppGlobals.sseBaseUrl
        return HttpUrl.Builder()
            .scheme("https")
            .host(baseUrl)
            .addPathSegment("evidenceSwitch")
            .build()
    }

    /**
     * 构建请求体JSON
     */
    private fun buildRequestBody(inData: EvidenceSwitchInData): String {
        // A linked map keeps insertion order, so the JSON keys come out in this order; deviceId is
        // the only key left out when null.
        val map = linkedMapOf<String, Any?>()
        map["docId"] = inData.docId
        map["messageId"] = inData.messageId
        map["sort"] = inData.sort
        map["query"] = inData.query
        map["docType"] = inData.docType
        inData.deviceId?.let { map["deviceId"] = it }

        return GsonHelper.getInstance().toJson(map)
    }

    /**
     * 处理SSE数据行
     */
    private fun processSSELine(line: String, inData: EvidenceSwitchInData) {
        // SSE格式: 去掉data前缀，其他行按原文解析
        val normalizedLine = when {
            line.isEmpty() -> {
                logd("server error: SSE行数据为空", TAG)
                return
            }
            line.startsWith("data:") -> {
                // 支持 "data:" 和 "data: " 两种格式
                val dataContent = if (line.startsWith("data: ")) {
                    // "data: " is six characters and "data:" five, so "data: {...}" and
                    // "data:{...}" both reduce to "{...}".
                    line.substring(6).trim()
                } else {
                    line.substring(5).trim()
                }
                dataContent
            }
            else -> {
                // 非data行按原文解析
                logw("processSSELine: SSE行格式错误，未以'data:'开头: $line", TAG)
                // A line without the prefix is still parsed as JSON; if it is not JSON, the parse
                // throws and the catch below counts it as a failure and retries.
                line.trim()
            }
        }

        try {
            val sseData = _gson.fromJson(normalizedLine, SseData::class.java)
            
            // 检查业务错误 - 包括token错误检测
            if (sseData.success == false && sseData.errCode != null) {
                // Business errors are only considered when success is explicitly false and errCode
                // is present; a null success is treated like a successful line.
                when (sseData.errCode) {
                    "FAIL_BIZ_TOKEN_INVALID", "FAIL_BIZ_TOKEN_EXPIRED" -> {
                        // Token错误，需要处理
                        AHLog.Loge(TAG, "Token错误: ${sseData.errCode} - ${sseData.errMessage}")
                        // 清空token
                        TokenManager.clearToken()
                        // 按错误重试
                        retryRequestWithError("Token错误: ${sseData.errCode}", inData)
                        // Token errors clear the stored token first; the message passed on
                        // contains "Token", so retryRequestWithError takes its refresh-and-retry
                        // branch.
                        return
                    }
                    else -> {
                        // 其他业务错误
                        AHLog.Loge(TAG, "业务错误: ${sseData.errCode} - ${sseData.errMessage}")
                        // Any other business error is reported to the stream listener at once and
                        // the request stops, without retrying.
                        mtopStreamListener?.onError(
                            MtopStreamErrorEvent().apply {
                                retCode = sseData.errCode
                                retMsg = sseData.errMessage ?: "未知错误"
                            },
                            tempRequestType,
                            tempContext
                        )
                        cancelRequestInner()
                        return
                    }
                }
            }
            
            // 获取实际数据
            val resultData = sseData.data
            // A line that parses but has no data counts as a failure and is retried.
            if (resultData == null) {
                AHLog.Loge(TAG, "SSE数据为空: ${sseData.errMessage}")
                retryRequestWithError("SSE数据为空: ${sseData.errMessage}", inData)
                return
            }
            
            // Resetting after each good chunk means the limit of three applies to consecutive
            // failures, not to the whole request.
            failCount = 0

            // 通知上层，不过滤空数据
            onResponseListener?.onResponse(resultData)
            // Kept so sendStreamReceiveData can copy this chunk's metadata, and so retries can
            // resume from this messageId through buildNextRequest.
            tempResult = resultData
            tempMessageId = resultData.messageId
            
            // 文本流式渲染
            if (flowTextProcessor != null){
                flowTextProcessor?.appendDeltaText(resultData.outputContent)
            }else {
                AHLog.Loge(TAG, "flowTextProcessor is null")
            }

            // finishRequest sets isRunning false and drops the call, so the read loop exits and
            // the post-loop "stream ended early" retry is skipped; noMoreText then lets the
            // processor flush what it holds.
            isFinish = resultData.finished
            if (isFinish) {
                finishRequest()
                flowTextProcessor?.noMoreText()
            }
        } catch (e: Exception) {
            // Also catches exceptions thrown by the listeners called above, which are then retried
            // like parse errors.
            loge("processSSELine: 解析SSE数据失败: ", e, TAG)
            retryRequestWithError(e.message ?: "解析SSE数据失败", inData)
            return
        }
    }

    /**
     * 构建下次请求
     */
    private fun buildNextRequest(lastMessageId: String?, inData: EvidenceSwitchInData): EvidenceSwitchInData {
        if (lastMessageId != null) {
            tempMessageId = lastMessageId
        }

        // Arguments are positional: docId, messageId, deviceId, sort, query, docType; with no
        // lastMessageId the original messageId is reused.
        return EvidenceSwitchInData(
            inData.docId,
            lastMessageId ?: inData.messageId,
            inData.deviceId,
            inData.sort,
            inData.query,
            inData.docType
        )
    }

    /**
     * 执行SSE请求
     */
    private suspend fun executeSSERequest(inData: EvidenceSwitchInData) {
        try {
            val url = buildUrl()

            val requestBody = buildRequestBody(inData)


            // The Authorization header is read from TokenManager on every attempt, so a retry
            // after a token refresh sends the new token.
            val request = Request.Builder()
                .url(url)
                .post(requestBody.toRequestBody("application/json".toMediaTypeOrNull()))
                .addHeader("Authorization", TokenManager.getToken())
                .addHeader("Accept", "text/event-stream")
                .addHeader("Cache-Control", "no-cache")
                .build()

            // The call is stored before enqueue so both callbacks can check by identity whether
            // they still belong to the active request.
            call = client.newCall(request)
            call?.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    AHLog.Loge(TAG, "SSE request failed: ${e.message}")
                    // Cancelling a call reports an IOException here; the identity check keeps such
                    // cancellations from triggering a retry.
                    if (!isRunning || this@EvidenceAnswerSSEStreamService.call !== call) return
                    retryRequest(inData, "-1", e.message ?: "网络错误")
                }

                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx status is retried with the status code as retCode; because it does
                    // not start with FAIL_BIZ_, a final failure reports -204.
                    if (!response.isSuccessful) {
                        AHLog.Loge(TAG, "SSE response not successful: ${response.code}")
                        response.close()
                        retryRequest(inData, response.code.toString(), response.message)
                        return
                    }

                    try {
                        // 读取流式数据
                        response.body?.source()?.let { source ->
                            while (isRunning && this@EvidenceAnswerSSEStreamService.call === call && !source.exhausted()) {
                                // readUtf8Line blocks this OkHttp callback thread until a full
                                // line arrives or the read timeout of 30 seconds expires.
                                val line = source.readUtf8Line()

                                // 过滤掉空行
                                if (line?.isNotEmpty() == true) {
                                    processSSELine(line, inData)
                                }else{
                                    continue
                                }
                            }
                        }
                        // Reaching here with the call still current means the server closed the
                        // stream before a chunk marked finished, so it is treated as a failure.
                        if (isRunning && this@EvidenceAnswerSSEStreamService.call === call) {
                            retryRequest(inData, "-1", "数据流提前结束")
                        }
                    } catch (e: Exception) {
                        AHLog.Loge(TAG, "Error reading SSE stream: ${e.message}")
                        // Read errors after a cancel or a retryRequestWithError no longer match
                        // the current call and are not retried.
                        if (isRunning && this@EvidenceAnswerSSEStreamService.call === call) {
                            retryRequest(inData, "-1", e.message ?: "数据解析错误")
                        }
                    } finally {
                        response.close()
                    }
                }
            })
        } catch (e: Exception) {
            AHLog.Loge(TAG, "Error creating SSE request: ${e.message}")
            retryRequest(inData, "-1", e.message ?: "请求创建失败")
        }
    }

    /**
     * 结束请求
     */
    private fun finishRequest() {
        // The same steps as cancelRequestInner, used on normal completion; no error is reported.
        isRunning = false
        call?.cancel()
        call = null
    }

    /**
     * 取消请求
     */
    private fun cancelRequestByUser() {
        // Pauses rendering, then reports -501 to the listener before stopping.
        flowTextProcessor?.pause()

        mtopStreamListener?.onError(
            MtopStreamErrorEvent().apply {
                retCode = "-501"
                retMsg = "cancel request by user"
            },
            tempRequestType,
            tempContext
        )

        cancelRequestInner()
    }

    /**
     * With isManual true the request stops silently; with false the listener receives the -501
     * cancel error.
     */
    override fun cancelRequest(isManual: Boolean) {
        if (isManual) {
            cancelRequestInner()
        } else {
            cancelRequestByUser()
        }
    }

    /**
     * 内部取消请求
     */
    private fun cancelRequestInner() {
        isRunning = false
        call?.cancel()
        call = null
    }

    /**
     * 清理临时数据
     */
    private fun clearTemp() {
        // tempMessageId and flowTextProcessor are not reset here; request() handles tempMessageId
        // itself and replaces the processor.
        tempResult = null
        tempContext = null
        tempRequestType = 0
        isFinish = false
    }

    /**
     * 重试请求
     */
    private fun retryRequest(inData: EvidenceSwitchInData, retCode: String, retMsg: String) {
        // Shares the counter with retryRequestWithError: the first and second failures retry, and
        // the third reports an error, e.g. two HTTP errors followed by a parse error end the
        // request.
        failCount++
        if (failCount < 3) {
            // 自动重试
            scope.launch {
                val nextRequest = buildNextRequest(tempMessageId, inData)
                executeSSERequest(nextRequest)
            }
        } else {
            // 告诉上层错误
            cancelRequestInner()

            mtopStreamListener?.onError(
                MtopStreamErrorEvent().apply {
                    // The callers here pass "-1" or an HTTP status, neither starting with
                    // FAIL_BIZ_, so they surface as -204 with the generic message.
                    if (retCode.isBlank() || !retCode.startsWith("FAIL_BIZ_")) {
                        // 自己生成的错误码，隐藏起来
                        this.retCode = "-204"
                        this.retMsg = "生成错误，试一试重新生成"
                    } else {
                        // 业务错误码
                        this.retCode = retCode
                        this.retMsg = retMsg
                    }
                },
                tempRequestType,
                tempContext
            )
        }
    }

    /**
     * 重试请求（支持错误信息）
     */
    private fun retryRequestWithError(errorMsg: String, inData: EvidenceSwitchInData) {
        // 停止读取当前流
        call = null
        // Clearing call before this makes the running read loop fail its identity check, so it
        // stops after the current line and skips its own post-loop retry.
        failCount++
        AHLog.Loge(TAG, "重试请求，第${failCount}次失败: $errorMsg")
        
        // Checked after incrementing, so the third consecutive failure reports -500 instead of
        // retrying.
        if (isFailed()) {
            // 通知上层错误
            AHLog.Loge(TAG, "重试次数已达上限，停止重试")
            mtopStreamListener?.onError(
                MtopStreamErrorEvent().apply {
                    retCode = "-500"
                    retMsg = "重试失败: $errorMsg"
                },
                tempRequestType,
                tempContext
            )
            cancelRequestInner()
            return
        }
        
        // 检查是否为token错误
        if (errorMsg.contains("401") || errorMsg.contains("unauthorized") || 
            errorMsg.contains("token") || errorMsg.contains("Token")) {
            // Token错误：刷新token后重试
            scope.launch {
                try {
                    // Matching is by substring, e.g. "Token错误: FAIL_BIZ_TOKEN_EXPIRED" contains
                    // "Token" and lands here; if the refresh throws, -500 is reported and there is
                    // no further retry.
                    TokenManager.refreshToken()
                    val nextRequest = buildNextRequest(tempMessageId, inData)
                    executeSSERequest(nextRequest)
                } catch (e: Exception) {
                    loge("刷新token并重试失败", e, TAG)
                    // 通知上层错误
                    mtopStreamListener?.onError(
                        MtopStreamErrorEvent().apply {
                            retCode = "-500"
                            retMsg = "生成错误，试一试重新生成"
                        },
                        tempRequestType,
                        tempContext
                    )
                    cancelRequestInner()
                }
            }
            return
        }
        
        // 自动重试
        scope.launch {
            // Other errors retry immediately, with no delay between attempts.
            val nextRequest = buildNextRequest(tempMessageId, inData)
            executeSSERequest(nextRequest)
        }
    }

    /**
     * 是否失败
     */
    private fun isFailed(): Boolean {
        // Three matches the retry limit used in retryRequest.
        return failCount >= 3
    }

    /**
     * 发送流式数据
     */
    private fun sendStreamReceiveData(data: String, hasBuffer: Boolean, context: Any?, requestType: Int) {
        // Called from the FlowTextProcessor callback; nothing is sent before the first chunk with
        // data has been parsed.
        if (tempResult == null) {
            loge("tempResult is null", TAG)
            return
        }

        if (isFailed()) {
            loge("failCount>=3, so return", TAG)
            return
        }

        AHLog.Logd(TAG, "sendStreamReceiveData[$tempMessageId]: $data")

        // The copy keeps the last chunk's fields, such as messageId, and replaces only
        // outputContent with the processed text.
        val resultCopy = tempResult!!.copy(outputContent = data)

        mtopStreamListener?.let {
            val resp = MtopStreamResponse()
            // Serialized with fastjson, while incoming lines are parsed with Gson.
            resp.bytedata = JSON.toJSONString(resultCopy).toByteArray(StandardCharsets.UTF_8)
            it.onReceiveData(resp, null, requestType, context)

            // onFinish needs both the server's finished flag and the processor reporting that this
            // text is its final output.
            if (isFinish && flowTextProcessor?.isFinish(data) == true) {
                AHLog.Loge(TAG, "isFinish = true, hasBuffer = false, so onFinish")
                it.onFinish(MtopStreamFinishEvent(), requestType, context)
            }
        }
    }

    /**
     * 开始请求
     */
    override fun request(inData: EvidenceSwitchInData, listener: IMtopStreamListener) {
        if (!isRunning) {
            // A new processor per request; its callback reads tempContext and tempRequestType when
            // it runs, not when it is created.
            flowTextProcessor = FlowTextProcessor { data, hasBuffer ->
                sendStreamReceiveData(data, hasBuffer, tempContext, tempRequestType)
            }

            mtopStreamListener = listener
            clearTemp()

            isRunning = true
            failCount = 0
            tempMessageId = null
            // The input data is passed back as the context argument of every listener callback.
            tempContext = inData
            // This request type is passed to every listener callback for this request.
            tempRequestType = 10001

            // 取消之前的请求
            call?.cancel()

            call = null

            // 开始新请求
            scope.launch {
                // executeSSERequest only enqueues the call, so this coroutine ends quickly;
                // reading happens on OkHttp's callback thread.
                executeSSERequest(inData)
            }
        }
    }

    /**
     * 获取会话ID
     */
    override fun getSessionId(): String? {
        // Reset when a request starts, so it holds the messageId of the current request only.
        return tempMessageId
    }

    /**
     * 注册流式响应监听
     */
    override fun registerStreamResponse(l: OnResponseListener<EvidenceSwitchOutData>) {
        // Replaces any earlier listener; request() does not clear it, so it stays in use across
        // requests.
        this.onResponseListener = l
    }

    /**
     * SSE数据结构
     */
    class SseData(
        val data: EvidenceSwitchOutData?,
        val displayErrMessage: String?,
        val errCode: String?,
        val errMessage: String?,
        val success: Boolean?
    )
}
