/*
 * Streams an answer from a server-sent-events endpoint over OkHttp and turns each "data:" line
 * into a text delta for a FlowTextProcessor. The processor's callback repackages the accumulated
 * result as MtopStreamResponse bytes for the caller's IMtopStreamListener. request() stores the
 * input, resets the temporary state and calls requestSSE(), which fetches a token on the IO scope,
 * enqueues the call and reads lines until the body is exhausted or isRunning turns false. Errors
 * go to retryRequest(), which refreshes the token and re-sends the stored input until failCount
 * reaches 3, then reports "-204" and calls releaseRequest(). State is touched from caller,
 * coroutine and OkHttp threads, but only isRunning is volatile.
 */
package com.briretec.llm.assistant.main.qa.stream

import android.text.TextUtils
import com.briretec.llm.assistant.main.network.TokenManager
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.QaSearchInData
import com.briretec.llm.assistant.main.network.model.QaSearchOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.search.ui.FlowTextProcessor
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.logw
import com.taobao.selvodor.GlobalConfig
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
import mtopsdk.mtop.global.SwitchConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 富文本 流式问答请求处理类。
 *
 * 错误处理机制：
 * 1. 当sse返回 FAIL_BIZ_TOKEN_INVALID 或者 FAIL_BIZ_TOKEN_EXPIRED的时候，触发刷新token并重新发起请求的动作
 * 2. 如果是网络异常或者其他错误，也会自動尝試重新发起请求
 * 3. 用户手动取消请求时这里不会触发刷新token并重新发起请求。
 */
class AiAnswerSSEStreamService : IAnswerStreamService {

    internal val TAG = "AiAnswerSSEStreamService"

    // 使用协程作用域，默认在IO线程上运行
    private val scope = CoroutineScope(Dispatchers.IO)

    // OkHttpClient实例，用于发送SSE请求
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Set by registerStreamResponse and given every parsed data chunk; onReferenceListener only
     * gets chunks that carry a docInfoList.
     */
    var onResponseListener: OnResponseListener<QaSearchOutData>? = null
    var onReferenceListener: OnReferenceListener? = null
    /**
     * A new instance is made on every request(); its callback sends text to sendStreamReceiveData
     * with the current tempContext and tempRequestType.
     */
    private var flowTextProcessor: FlowTextProcessor? = null
    private var mtopStreamListener: IMtopStreamListener? = null

    // 临时存储上下文和相关变量
    private var tempContext: Any? = null
    /**
     * request() sets this to 10001, and it is passed back as the type argument of every listener
     * callback.
     */
    private var tempRequestType = 0
    /**
     * Stays null until the first good data line, and sendStreamReceiveData drops text while it is
     * null.
     */
    private var tempResult: SearchSummaryResult? = null
    /**
     * Taken from each data chunk, so a retry sends this id in place of inData.messageId;
     * requestResume refuses to run without it.
     */
    private var tempMessageId: String? = null
    private var items: List<MultiSearchItem>? = null

    /**
     * Volatile because the read loop on an OkHttp thread polls it while releaseRequest can clear
     * it from any thread.
     */
    @Volatile
    private var isRunning = false
    /**
     * The finished flag of the latest chunk; onFinish needs it and the processor's isFinish(text)
     * to both be true.
     */
    private var isFinish = false
    /**
     * Counts consecutive failures: request, requestResume and each good data line reset it, and
     * isFailed() stops retrying at 3.
     */
    private var failCount = 0

    private var call: Call? = null

    /**
     * One instance is reused for every request and line; clearTemp only drops the tempResult
     * reference, not these fields.
     */
    private val result: SearchSummaryResult by lazy { SearchSummaryResult() }

    /**
     * The listener is not stored; text reaches callers only through the stream listener.
     */
    override fun registerChunkListener(listener: OnChunkListener) {}

    override fun registerReferenceListener(listener: OnReferenceListener) {
        this.onReferenceListener = listener
    }

    override fun registerStreamResponse(l: OnResponseListener<QaSearchOutData>) {
        this.onResponseListener = l
    }

    /**
     * 构建请求体JSON字符串
     */
    private fun buildRequestBody(inData: QaSearchInData): String {
        // 手动构建Map以确保字段名称被保留
        val data = mutableMapOf<String, Any?>()
        data["keyword"] = inData.keyword
        data["scene"] = inData.scene
        // Always sent as "1", whatever inData holds.
        data["isShowDoc"] = "1"
        data["isRenew"] = inData.isRenew
        data["model"] = inData.model

        // 优先使用tempMessageId，如果为空则使用inData的messageId
        if (!tempMessageId.isNullOrBlank()) {
            data["messageId"] = tempMessageId ?: ""
        } else if (!inData.messageId.isNullOrBlank()) {
            data["messageId"] = inData.messageId ?: ""
        }

        return GsonHelper.getInstance().toJson(data)
    }

    private fun buildUrl() : HttpUrl {
        var schema = "https"
        if (GlobalConfig.isDev() && !SwitchConfig.getInstance().isGlobalSpdySslSwitchOpen) {
            schema = "http"
        }
        return HttpUrl.Builder()
            .scheme(schema)
            .host(AppGlobals.sseBaseUrl)
            .addPathSegment("evidenceChat")
            .build()
    }

    /**
     * 发起SSE请求
     */
    override fun request(inData: QaSearchInData, streamListener: IMtopStreamListener ) {
        // A second request while one is running is dropped without any callback.
        if (isRunning) {
            return
        }
        flowTextProcessor = FlowTextProcessor(inData.messageId.isNullOrBlank()) { data, hasBuffer ->
            this.sendStreamReceiveData(data, hasBuffer, tempContext, tempRequestType)
        }
        mtopStreamListener = streamListener
        // Must run before tempContext is set below, because it nulls tempContext.
        clearTemp()
        isRunning = true
        failCount = 0
        tempContext = inData
        tempRequestType = 10001
        requestSSE(inData)
    }

    /**
     * 清理临时变量
     */
    private fun clearTemp() {
        tempResult = null
        tempContext = null
        tempRequestType = 0
        isFinish = false
        tempMessageId = null
        items = null
    }

    override fun getSessionId(): String? {
        return tempMessageId
    }

    /**
     * A non-manual cancel reports "-501"; that code lacks the FAIL_BIZ_ prefix, so the listener
     * gets "-204" and the generic message.
     */
    override fun cancelRequest(isManual: Boolean) {
        // 用户手动取消不触发token刷新和重试逻辑
        if (isManual) {
            releaseRequest()
        } else {
            // 程序内部取消需要发送错误回调
            sendErrorCallback("-501", "用户取消请求")
            // 释放请求
            releaseRequest()
        }
    }

    /**
     * 判断是否已达到最大失败次数
     */
    private fun isFailed(): Boolean {
        return failCount >= 3
    }

    private fun processSSELine(line: String) {
        // "data: {...}" becomes "{...}"; any other line is parsed as it stands, and if Gson
        // rejects it the catch below counts it as a failure.
        val jsonString = if (line.startsWith("data:")) {
            line.substring(5).trim()
        } else {
            // 非data开头的行记录警告后按原内容解析
            logw("processSSELine: SSE行格式错误，未以'data:'开头: $line")
            line.trim()
        }
        if (jsonString.isBlank()) {
            // 空数据直接忽略
            logw("processSSELine: SSE行数据为空")
            return
        }

        try {
            val response = get_gson().fromJson(
                jsonString,
                SseData::class.java
            )
            // Only an explicit false counts as an error; a null success falls through to the data
            // check.
            if (response.success == false) {
                // The token is cleared here, and retryRequest refreshes it before sending again.
                if (response.errCode == "FAIL_BIZ_TOKEN_INVALID" || response.errCode == "FAIL_BIZ_TOKEN_EXPIRED") {
                    AHLog.Loge(TAG, "Token错误: ${response.errCode} - ${response.errMessage} - ${response.displayErrMessage}")
                    // 清除本地token并重新请求
                    TokenManager.clearToken()
                    retryRequest("Token错误: ${response.errCode}")
                } else {
                    // 处理其他错误
                    AHLog.Loge(TAG, "业务错误: ${response.errCode} - ${response.errMessage}")
                    // A null errCode becomes the string "null", which fails the FAIL_BIZ_ check in
                    // sendErrorCallback and is reported as "-204".
                    sendErrorCallback(response.errCode.toString(), response.displayErrMessage ?: "未知错误")
                    // 释放请求
                    releaseRequest()
                }
                return
            }
            val data = response.data
            // A chunk without data counts toward the three-failure limit like a network error.
            if (data == null) {
                AHLog.Loge(TAG, "SSE数据为空: ${response.errMessage} - ${response.displayErrMessage}")
                retryRequest("SSE数据为空: ${response.errMessage} - ${response.displayErrMessage}")
                return
            }
            tempMessageId = data.messageId
            // Resetting here means only failures in a row can reach the limit.
            failCount = 0
            val docInfoList = data.docInfoList
            if (docInfoList != null) {
                items = docInfoList
                onReferenceListener?.onReferenceResult(docInfoList)
            }
            onResponseListener?.onResponse(data)
            result.summaryNum = data.summaryNum
            result.availableNum = data.availableNum
            result.relationMap = data.relationMap
            result.deductionFailedCode = data.deductionFailedCode
            result.accountType = data.accountType
            result.remark = data.remark
            result.securityRemark = data.securityRemark
            result.evidenceDocList = data.evidenceDocList
            result.relationDocCount = data.relationDocCount
            result.docInfoList = data.docInfoList
            // Must be set before appendDeltaText, because the processor's callback returns early
            // while tempResult is null.
            tempResult = result
            val processor = flowTextProcessor
            if (processor != null) {
                data.outputContent?.let { processor.appendDeltaText(it) }
            } else {
                AHLog.Loge(TAG, "flowTextProcessor is null")
            }

            // On the last chunk the request is released first so the read loop stops; noMoreText
            // then flushes the rest, and that can fire onFinish.
            isFinish = data.finished
            if(isFinish) {
                releaseRequest()
                flowTextProcessor!!.noMoreText()
            }
        } catch (e: Exception) {
            // 解析异常时记录日志并重试
            loge("processSSELine: 解析SSE数据失败: ", e)
            // Exceptions thrown by listener callbacks inside the try also land here and cause a
            // retry.
            retryRequest(e.message?:"解析SSE数据失败")
        }
    }

    /**
     * 释放请求资源并重置状态
     */
    @Synchronized
    private fun releaseRequest() {
        // Synchronized with the call assignment in requestSSE, so a call created after release is
        // never stored or enqueued.
        isRunning = false
        call?.cancel()
        call = null
    }

    /**
     * 请求SSE
     */
    private fun requestSSE(inData : QaSearchInData) {
        // Returns without a callback once released, which also ends a pending retry.
        if (!isRunning) return
        call?.cancel() // 取消之前的请求

        scope.launch {
            try {
                // 每次请求时都获取最新的token
                val token = TokenManager.getToken()
                val requestBody = buildRequestBody(inData).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val request = Request.Builder()
                    .url(buildUrl())
                    .post(requestBody)
                    .header("Accept", "text/event-stream")
                    .header("Authorization", token)
                    .header("Content-Type", "application/json")
                    .build()
                val newCall = client.newCall(request)
                // Checks isRunning again: if the request was released while the token was fetched,
                // the new call is dropped here.
                synchronized(this@AiAnswerSSEStreamService) {
                    if (!isRunning) return@launch
                    call = newCall
                }

                AHLog.Logd(TAG, "发起SSE请求: ${request.url}")
                newCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        AntMainForwardService.forwardSSE2AntMain(request)
                        // Calls cancelled by releaseRequest or by a newer attempt fail with
                        // isCanceled true and do not retry.
                        if (!call.isCanceled()) {
                            AHLog.Loge(TAG, "SSE请求失败: ${e.message}")
                            retryRequest(e.message?:"连接失败")
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A non-2xx reply has its body read in full for forwarding and is then
                        // retried.
                        if (!response.isSuccessful) {
                            val bodyStr = response.body?.string()
                            AntMainForwardService.forwardSSE2AntMain(request, response, bodyStr.toString())
                            AHLog.Loge(TAG, "SSE请求返回错误码: ${response.code} ${response.message}")
                            retryRequest("服务器返回错误: ${response.code}")
                            return
                        }

                        try {
                            response.body?.source()?.let { source ->
                                while (!source.exhausted() && isRunning) {
                                    val line = source.readUtf8Line()
                                    if (line.isNullOrEmpty()) {
                                        continue
                                    }
                                    AntMainForwardService.forwardSSE2AntMain(request, response, line)
                                    processSSELine(line)
                                }
                            }
                        } catch (e: Exception) {
                            AHLog.Loge(TAG, "处理SSE响应失败: ${e.message}")
                            AntMainForwardService.forwardSSE2AntMain(request, response, e.message)
                            // Reading from a cancelled call throws, and this check keeps that from
                            // starting a retry.
                            if (!call.isCanceled()) {
                                retryRequest(e.message?:"处理响应失败")
                            }
                        } finally {
                            // Closes the body on every path, including after a cancel.
                            response.close()
                        }
                    }
                })
            } catch (e: Exception) {
                // 获取token时的异常处理
                loge("获取SSE请求token失败", e)
                // Covers failures before enqueue, such as getting the token or building the
                // request.
                retryRequest(e.message.toString())
            }
        }
    }

    /**
     * 重试请求
     */
    private fun retryRequest(errorMsg: String) {
        // With failCount 0, the first and second failures retry; the third makes it 3, so "-204"
        // is reported and the request released.
        failCount++
        AHLog.Loge(TAG, "重试请求，第${failCount}次失败: $errorMsg")

        if (isFailed()) {
            AHLog.Loge(TAG, "重试次数已达上限，停止重试")
            // 发送错误回调
            sendErrorCallback("-204", errorMsg)
            // 释放请求
            releaseRequest()
            return
        }

        // 使用协程确保token操作在后台线程执行
        scope.launch {
            try {
                // 刷新token并重新请求
                TokenManager.refreshToken()

                // 重新发起请求
                val inData = tempContext as? QaSearchInData
                inData?.let {
                    requestSSE(it)
                }
            } catch (e: Exception) {
                loge("刷新token并重试失败", e)
                // A failed refresh calls itself again, so each failure still adds to failCount and
                // stops at 3.
                retryRequest(e.message.toString())
            }
        }
    }

    /**
     * 发送错误回调
     */
    private fun sendErrorCallback(errorCode: String, errorMessage: String) {
        flowTextProcessor?.pause()
        if (mtopStreamListener != null) {
            val streamErrorEvent = MtopStreamErrorEvent()
            // Only codes starting with FAIL_BIZ_ pass through with their message; every other code
            // is reported as "-204" with a generic retry message.
            if(!TextUtils.isEmpty(errorCode) && errorCode.startsWith("FAIL_BIZ_")) {
                streamErrorEvent.retCode = errorCode
                streamErrorEvent.retMsg = errorMessage
            } else {
                streamErrorEvent.retCode = "-204"
                streamErrorEvent.retMsg = "生成错误，试一试重新生成"
            }
            mtopStreamListener!!.onError(streamErrorEvent, tempRequestType, tempContext)
        }
    }

    /**
     * 发送流式接收数据到回调
     */
    private fun sendStreamReceiveData(text: String, hasBuffer: Boolean, context: Any?, type: Int) {
        if (tempResult == null) {
            AHLog.Loge(TAG, "tempResult is null")
            return
        }
        // Once three failures are reached, text still buffered in the processor is no longer
        // delivered.
        if (isFailed()) {
            AHLog.Loge(TAG, "failCount>=3, so return")
            return
        }
        AHLog.Logd(TAG, "sendStreamReceiveData[${tempMessageId}]:$text")
        tempResult!!.content = text

        if (mtopStreamListener != null) {
            val response = MtopStreamResponse()
            // tempResult is serialized to a JSON string, wrapped in SearchSummaryOutData,
            // serialized again and sent as UTF-8 bytes.
            val out = SearchSummaryOutData(GsonHelper.getInstance().toJson(tempResult))
            val json = GsonHelper.getInstance().toJson(out)
            val bytes = json.toByteArray(StandardCharsets.UTF_8)
            response.bytedata = bytes
            mtopStreamListener!!.onReceiveData(response, null, type, context)
            if (isFinish && flowTextProcessor!!.isFinish(text)) {
                AHLog.Loge(TAG, "isFinish = true, hasBuffer = false, so onFinish")
                val finishEvent = MtopStreamFinishEvent()
                mtopStreamListener!!.onFinish(finishEvent, type, context)
            }
        }
    }

    /**
     * Resumes the stored request with its tempMessageId and without clearTemp, so the server gets
     * the same messageId; failCount is reset even when a request is already running.
     */
    override fun requestResume() {
        // 首先判断tempMessageId是否不为空
        if (tempMessageId.isNullOrBlank()) {
            // tempMessageId为空，直接返回错误并释放请求
            releaseRequest()
            // Releases before reporting; the empty message with "-204" reaches the listener as the
            // generic text.
            sendErrorCallback("-204", "")
            return
        }

        // 判断tempContext是否为QaSearchInData类型
        val inData = tempContext as? QaSearchInData
        if (inData == null) {
            // tempContext不是QaSearchInData类型，直接返回错误并释放请求
            releaseRequest()
            sendErrorCallback("-204", "")
            return
        }

        // inData不为空，进行下一步操作
        failCount = 0
        if (isRunning) {
            return
        }
        // Set here because requestSSE returns at once while isRunning is false.
        isRunning = true
        scope.launch {
            try {
                // 刷新token
                TokenManager.refreshToken()

                // token刷新成功后请求SSE
                requestSSE(tempContext as QaSearchInData)
            } catch (e: Exception) {
                loge("刷新token并重试失败", e)
                retryRequest(e.message.toString())
            }
        }
    }

    // SSE数据模型类
    class SseData(
        val data: QaSearchOutData?,
        val displayErrMessage: String?,
        val errCode: String?,
        val errMessage: String?,
        val success: Boolean?
    )
}
