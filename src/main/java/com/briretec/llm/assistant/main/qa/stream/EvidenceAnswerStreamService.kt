/*
 * Streams an evidence answer by polling an MTOP GET endpoint until the server says it is done.
 * request() sends the first call. Each accepted response passes its outputContent to a
 * FlowTextProcessor, then either polls again with the returned messageId or marks the stream
 * finished. The processor's callback goes to sendStreamReceiveData, which sends the last result
 * with the processed text to the IMtopStreamListener as UTF-8 JSON bytes. Failed or empty
 * responses are retried, and the third consecutive failure stops polling and reports an error.
 * isRunning, isFinished, failCount and the temp fields are shared by these paths, so clearing
 * isRunning makes any later next() call do nothing.
 */
package com.briretec.llm.assistant.main.qa.stream

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchInData
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.search.ui.FlowTextProcessor
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.tao.stream.IMtopStreamListener
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse
import java.nio.charset.StandardCharsets
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class EvidenceAnswerStreamService : IEvidenceAnswerStreamService {
    private val mtopBusiness = MtopBusiness()
    /**
     * Counts consecutive failures; it is reset to 0 by an accepted response or a new request, and
     * at 3 polling stops.
     */
    private var failCount: Int = 0
    private var isRunning = false // 是否正在轮询，是否处于问答流程中
    private var isFinished = false // 服务端是否已返回完成
    private var flowTextProcessor: FlowTextProcessor? = null
    /**
     * Handle of the in-flight call; every path destroys and nulls it before issuing another, so at
     * most one is held.
     */
    private var businessRequest: RemoteBusiness? = null
    private var mtopStreamListener: IMtopStreamListener? = null
    private var onResponseListener: OnResponseListener<EvidenceSwitchOutData>? = null

    // 用于重试的暂存结果
    var tempMessageId: String? = null
    /**
     * Last accepted response, used as the template for data sent to the stream listener; while
     * null, processor output is dropped.
     */
    private var tempResult: EvidenceSwitchOutData? = null
    private var tempContext: Any? = null
    private var tempRequestType: Int = 0

    /**
     * One listener serves every poll, and each call passes its EvidenceSwitchInData as the
     * context, which is why context is cast back to it below.
     */
    private val requestListener = object : IRemoteBusinessRequestListener {
        override fun onError(
            remoteBusiness: RemoteBusiness?,
            context: Any?,
            requestType: Int,
            mtopResponse: MtopResponse?
        ) {
            loge("EvidenceAnswerStreamService", "onError: ${mtopResponse?.responseLog}")
            // 错误场景，businessRequest需要尽早销毁。
            businessRequest?.destroy()
            businessRequest = null

            // retCode and retMsg are null when mtopResponse is null, which leads to the default
            // error text on the final failure.
            retryRequest(context, requestType, mtopResponse?.retCode, mtopResponse?.retMsg)
        }

        override fun onSuccess(
            remoteBusiness: RemoteBusiness?,
            context: Any?,
            requestType: Int,
            data: Any?
        ) {
            // 请求正常段，businessRequest也需要销毁。
            businessRequest?.destroy()
            businessRequest = null

            if (data == null) {
                loge("EvidenceAnswerStreamService", "服务端数据异常: onSuccess data is null")
                // A null payload counts as a failure with code -204; it does not start with
                // FAIL_BIZ_, so a final failure reports the generic message.
                retryRequest(context, requestType, "-204", "")
                return
            }
            val result = data as EvidenceSwitchOutData
            // 增加messageId和outputContent都为空的容错处理
            if (TextUtils.isEmpty(result.messageId) && TextUtils.isEmpty(result.outputContent)) {
                loge("EvidenceAnswerStreamService", "服务端数据异常: messageId is null and outputContent is null")
                retryRequest(context, requestType, "-204", "")
                return
            }

            // 本次请求成功，重置失败计数
            failCount = 0

            // The raw response reaches onResponseListener before it is stored and before its text
            // is appended.
            onResponseListener?.onResponse(result)
            // 临时保存一些结果
            tempResult = result
            tempContext = context
            tempRequestType = requestType

            // 将增量文本交给flowTextProcessor
            if (flowTextProcessor != null) {
                // outputContent is treated as an increment, not the full text so far.
                flowTextProcessor?.appendDeltaText(result.outputContent)
            } else {
                loge("EvidenceAnswerStreamService", "flowTextProcessor is null")
            }
            // 服务端表明完成时结束请求，否则继续轮询
            if (result.finished) {
                // isFinished is set before noMoreText so the processor's last callbacks can
                // trigger onFinish.
                isFinished = true
                finishRequest()
                flowTextProcessor?.noMoreText()
            } else {
                // 继续轮询
                isFinished = false
                // If messageId is null, buildNextRequest keeps the previous one from the context.
                next(buildNextRequest(result.messageId, context as EvidenceSwitchInData))
            }
        }
    }

    /**
     * Copies every field of inData except messageId, which becomes the new value when present; for
     * example "m2" replaces "m1" and is saved in tempMessageId, while null keeps "m1" and leaves
     * tempMessageId alone.
     */
    private fun buildNextRequest(
        messageId: String?,
        inData: EvidenceSwitchInData
    ): EvidenceSwitchInData {
        if (messageId != null) {
            tempMessageId = messageId
        }
        return EvidenceSwitchInData(
            inData.docId,
            messageId ?: inData.messageId,
            inData.deviceId,
            inData.sort,
            inData.query,
            inData.docType
        )
    }

    /**
     * Stops polling without touching temp data, flowTextProcessor or listeners, and without
     * notifying anyone.
     */
    private fun cancelRequestInner() {
        isRunning = false

        businessRequest?.destroy()
        businessRequest = null
    }

    private fun clearTemp() {
        tempResult = null
        tempContext = null
        tempRequestType = 0
        isFinished = false
    }

    private fun isFailed(): Boolean {
        return failCount >= 3
    }

    /**
     * The old handle is destroyed before the isRunning check, so a poll that arrives after cancel
     * or finish ends the chain and leaves no request behind.
     */
    private fun next(inData: EvidenceSwitchInData?) {
        // 兜底：避免businessRequest没有销毁
        businessRequest?.destroy()
        businessRequest = null

        logd("EvidenceAnswerStreamService", "next EvidenceSwitchInData: " + JSON.toJSONString(inData))

        // 未在运行或参数为空时，不继续执行
        if (!isRunning || inData == null) {
            return
        }

        // Uses the same request type 10001, GET method and inData-as-context as the first call in
        // request().
        businessRequest = mtopBusiness.request(
            inData,
            EvidenceSwitchOutData::class.java,
            10001,
            inData,
            MethodEnum.GET,
            requestListener
        )

    }

    /**
     * failCount 1 and 2 retry with the same input, and the third failure stops and reports an
     * error. For example, fail, fail, success resets the count, so three more failures are then
     * needed.
     */
    private fun retryRequest(context: Any?, requestType: Int, retCode: String?, retMsg: String?) {
        failCount++

        if (failCount < 3) {
            // 正常重试
            next(buildNextRequest(null, context as EvidenceSwitchInData))
        } else {
            // 尝试3次均失败，返回异常信息
            cancelRequestInner()

            mtopStreamListener?.also {
                val errorEvent = MtopStreamErrorEvent()
                // Only server codes starting with FAIL_BIZ_ reach the listener, for example
                // "FAIL_BIZ_X"; "-204", empty or null become DEFAULT with a generic message.
                if (!TextUtils.isEmpty(retCode) && retCode?.startsWith("FAIL_BIZ_") == true) {
                    errorEvent.retCode = retCode
                    errorEvent.retMsg = retMsg
                } else {
                    errorEvent.retCode = StreamErrorCode.DEFAULT
                    errorEvent.retMsg = "生成错误，试一试重新生成"
                }
                it.onError(errorEvent, requestType, context)
            }
        }
    }

    /**
     * Called by FlowTextProcessor with processed text; each call sends a full copy of the last
     * response with outputContent replaced by that text.
     */
    private fun sendStreamReceiveData(
        result: String,
        hasBuffer: Boolean,
        context: Any?,
        requestType: Int
    ) {
        if (tempResult == null) {
            loge("EvidenceAnswerStreamService", "tempResult is null")
            // 直接结束
            return
        }
        // After the third failure, text still coming from the processor is dropped.
        if (isFailed()) {
            loge("EvidenceAnswerStreamService", "failCount>=3, so return")
            // 直接结束
            return
        }

        logd("EvidenceAnswerStreamService", "sendStreamReceiveData[$tempMessageId]: $result")
        tempResult?.copy(outputContent = result).also { data ->
            mtopStreamListener?.also { listener ->
                val response = MtopStreamResponse()
                response.bytedata = JSON.toJSONString(data).toByteArray(StandardCharsets.UTF_8)
                listener.onReceiveData(response, null, requestType, context)
                // 只在结束且文本缓冲区全部处理完成时，才走结束
                if (isFinished && flowTextProcessor?.isFinish(result) == true) {
                    loge("EvidenceAnswerStreamService", "isFinished = true, hasBuffer = false, so onFinish")
                    listener.onFinish(MtopStreamFinishEvent(), requestType, context)
                }
            }
        }
    }

    /**
     * isManual true stops silently; false, the default, also pauses the processor and reports
     * CANCEL_BY_USER.
     */
    override fun cancelRequest(isManual: Boolean) {
        if (isManual) {
            cancelRequestInner()
        } else {
            cancelRequestByUser()
        }
    }


    /**
     * 取消，并且返回取消error响应
     */
    fun cancelRequestByUser() {
        // The error uses the requestType and context of the last accepted response, which are 0
        // and null if none has arrived.
        flowTextProcessor?.pause()
        // 回传取消error，并停止轮询
        mtopStreamListener?.also {
            val errorEvent = MtopStreamErrorEvent()
            errorEvent.retCode = StreamErrorCode.CANCEL_BY_USER
            errorEvent.retMsg = "cancel request by user"
            it.onError(errorEvent, tempRequestType, tempContext)
        }
        cancelRequestInner()
    }

    /**
     * Called when the server reports finished; like cancelRequestInner it sends no event itself.
     */
    fun finishRequest() {
        // 正常结束
        isRunning = false

        businessRequest?.destroy()
        businessRequest = null
    }


    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    override fun registerStreamResponse(l: OnResponseListener<EvidenceSwitchOutData>) {
        this.onResponseListener = l
    }

    override fun request(inData: EvidenceSwitchInData, streamListener: IMtopStreamListener) {
        // Calls made while a run is active are ignored, so a finish or cancel is needed before the
        // next question.
        if (!isRunning) {
            // 初始化 flowTextProcessor
            flowTextProcessor = FlowTextProcessor { text, hasBuffer ->
                // 回调函数的实现
                sendStreamReceiveData(text, hasBuffer, tempContext, tempRequestType)
            }
            mtopStreamListener = streamListener

            // 清空暂存数据
            clearTemp()

            // 初始化停止轮询的条件
            isRunning = true
            failCount = 0

            businessRequest?.destroy()
            businessRequest = null

            businessRequest = mtopBusiness.request(
                inData,
                EvidenceSwitchOutData::class.java,
                10001,
                inData,
                MethodEnum.GET,
                requestListener
            )
        }
    }

    override fun getSessionId(): String? {
        return tempMessageId
    }
}
