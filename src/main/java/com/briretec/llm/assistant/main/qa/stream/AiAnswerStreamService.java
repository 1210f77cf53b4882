/*
 * Runs a streamed question-and-answer exchange as a chain of repeated GET requests. request()
 * sends the first query. Each successful reply updates a shared result object and feeds its text
 * into a FlowTextProcessor. Unless the reply is marked finished, the same input is sent again
 * carrying the returned message id. The processor calls back onStreamTextChanged, which serializes
 * the result for the stream listener and fires onFinish once the final reply's text has been fully
 * emitted. Failures go through retryRequest, which re-sends or reports an error, and requestResume
 * restarts the chain from the last message id. The isRunning flag and the single business handle
 * are shared: each new send destroys the previous handle, and clearing isRunning stops further
 * chaining.
 */
package com.briretec.llm.assistant.main.qa.stream;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.briretec.llm.assistant.main.network.MtopBusiness;
import com.briretec.llm.assistant.main.network.model.MultiSearchItem;
import com.briretec.llm.assistant.main.network.model.QaSearchInData;
import com.briretec.llm.assistant.main.network.model.QaSearchOutData;
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData;
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult;
import com.briretec.llm.assistant.main.search.ui.FlowTextProcessor;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils;
import com.taobao.selvodor.business.GsonHelper;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.tao.stream.IMtopStreamListener;
import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AiAnswerStreamService implements IAnswerStreamService {
    private static final String TAG_TYPE = "AiSummaryStreamService";
    /**
     * Error codes that are reported at once, with no retry, however low the failure count is.
     */
    private static final Set<String> blockedErrorCode = new HashSet<>();
    static {
        blockedErrorCode.add("FAIL_BIZ_QA_SEARCH_FAILURE");
        blockedErrorCode.add("FAIL_BIZ_QA_RISK_HIT");
        blockedErrorCode.add("FAIL_BIZ_QA_RISK_INTERCEPT");
    }
    /**
     * Handle of the request in flight; it is destroyed before every new send and after every
     * reply.
     */
    private RemoteBusiness business;
    /**
     * Document list from the latest reply that carried one; while it is non-empty, later requests
     * ask with showDoc "2".
     */
    private List<MultiSearchItem> items;
    /**
     * Created once and reused for the service's lifetime; its metadata is overwritten by each
     * reply, and its content is set only in sendStreamReceiveData.
     */
    private SearchSummaryResult result;
    private final MtopBusiness mtopBusiness;
    private IMtopStreamListener mtopStreamListener;
    private FlowTextProcessor flowTextProcessor;

    public AiAnswerStreamService() {
        mtopBusiness = new MtopBusiness();
    }

    /**
     * Blocks re-entry into request() and gates next(), so clearing it ends the reply chain.
     */
    private boolean isRunning = false;
    /**
     * Consecutive failures; it is reset by every valid reply and by requestResume.
     */
    private int failCount = 0;
    private SearchSummaryResult tempResult = null;
    private Object tempContext = null;
    private int tempRequestType = 0;
    /**
     * Last non-empty message id seen; retries and resume continue from it, and getSessionId
     * returns it.
     */
    public String tempMessageId = null;
    /**
     * True once a reply is flagged finished; sendStreamReceiveData needs it before it sends
     * onFinish.
     */
    private boolean isFinish = false;
    public OnResponseListener<QaSearchOutData> onResponseListener;
    public OnChunkListener onChunkListener;
    public OnReferenceListener onReferenceListener;
    
    public void registerStreamResponse(@NotNull OnResponseListener<QaSearchOutData> listener){
        onResponseListener = listener;
    }

    public void registerChunkListener(@NonNull OnChunkListener listener){
        onChunkListener = listener;
    }

    public void registerReferenceListener(@NotNull OnReferenceListener listener){
        onReferenceListener = listener;
    }
    @Override
    public void request(@NonNull QaSearchInData inData, @NonNull IMtopStreamListener listener) {
        // A second call while a chain is active is ignored, so callers must finish or cancel
        // first.
        if (isRunning) return;
        mtopStreamListener = listener;
        // An input without a message id marks a new conversation, and that flag is handed to the
        // text processor.
        boolean isNew = TextUtils.isEmpty(inData.getMessageId());
        // A fresh processor per request, so text from the previous answer is not carried over.
        flowTextProcessor = new FlowTextProcessor(isNew, this::onStreamTextChanged);
        clearTemp();
        isRunning = true;
        failCount = 0;
        if (business != null) {
            business.destroy();
            business = null;
        }
        // The showDoc choice uses items left by an earlier chain; finishRequest keeps them, but
        // cancelRequestInner clears them.
        buildIsNeedShowDoc(inData);

        // The input is also passed as the request context, so callbacks get it back and later
        // sends cast it to QaSearchInData and mutate it.
        business = mtopBusiness.request(inData, QaSearchOutData.class, 10001, inData, MethodEnum.GET, requestListener);
    }


    /**
     * Callback from the text processor with the text emitted so far. It forwards that text using
     * the context and request type stored from the latest reply. It returns Unit because the
     * processor takes a Kotlin function.
     */
    private Unit onStreamTextChanged(String text, Boolean streaming) {
        sendStreamReceiveData(text, streaming, tempContext, tempRequestType);
        return Unit.INSTANCE;
    }

    @Override
    public void requestResume() {
        // Resuming needs both a message id and the original input from an earlier reply.
        if (tempMessageId != null &&
                tempContext != null &&
                tempContext instanceof QaSearchInData
        ) {
            failCount = 0;
            // If the chain is still running, only the failure count is reset, so no second
            // parallel chain starts.
            if (!isRunning) {
                isRunning = true;
                next(buildNextRequest(tempMessageId, (QaSearchInData) tempContext));
            }
        } else {
            // With nothing to resume from, the chain is stopped and a "-204" error is reported,
            // just as when retries run out.
            cancelRequestInner();
            if (mtopStreamListener != null) {
                MtopStreamErrorEvent error = new MtopStreamErrorEvent();
                error.retCode = "-204";
                error.retMsg = "生成错误，试一试重新生成";
                mtopStreamListener.onError(error, tempRequestType, tempContext);
            }
        }
    }

    private final IRemoteBusinessRequestListener requestListener = new IRemoteBusinessRequestListener(){
        @Override
        public void onError(RemoteBusiness remoteBusiness, Object context, int requestType, MtopResponse mtopResponse) {
            // A transport or server error drops the handle, records the context and passes the
            // server's code to retryRequest, which decides between retrying and reporting.
            AHLog.Loge(TAG_TYPE, "onError:" + JSON.toJSONString(mtopResponse));
            if (business != null) {
                business.destroy();
                business = null;
            }

            tempContext = context;
            tempRequestType = requestType;
            retryRequest(context, requestType, mtopResponse.getRetCode(), mtopResponse.getRetMsg());
        }

        @Override
        public void onSuccess(RemoteBusiness remoteBusiness, Object context, int requestType, Object object) {
            if (business != null) {
                business.destroy();
                business = null;
            }

            // A null body, or a reply with neither message id nor content, counts as a failure
            // with code "-204"; that code is not blocked, so it can be retried.
            if (object == null) {
                AHLog.Loge(TAG_TYPE, "服务端数据异常:onSuccess data is null");
                retryRequest(context, requestType, "-204", "");
                return;
            }

            QaSearchOutData outData = (QaSearchOutData) object;
            if (TextUtils.isEmpty(outData.getMessageId()) && TextUtils.isEmpty(outData.getOutputContent())) {
                AHLog.Loge(TAG_TYPE, "服务端数据异常:onSuccess messageId is null and outputContent is null");
                retryRequest(context, requestType, "-204", "");
                return;
            }

            // A usable reply ends the failure streak.
            failCount = 0;
            // Items are replaced only when the reply carries a list, so a reply without one keeps
            // the previous items.
            if (outData.getDocInfoList() != null) {
                items = outData.getDocInfoList();
                if (items != null && onReferenceListener != null ) {
                    onReferenceListener.onReferenceResult(items);
                }
            }
            // The response and chunk listeners run before preProcessOutData, so at call time they
            // see the unconverted content.
            if(onResponseListener != null){
                onResponseListener.onResponse(outData);
            }
            
            if(onChunkListener != null && outData.getCitations() != null && !outData.getCitations().isEmpty()){
                onChunkListener.onChunkResult(outData.getCitations());
            }
            // Reference markup in the content is converted before the text reaches the processor.
            preProcessOutData(outData);
            if (result  == null) {
                result = new SearchSummaryResult();
            }
            result.setSummaryNum(outData.getSummaryNum());
            result.setAvailableNum(outData.getAvailableNum());
            result.setRelationMap(outData.getRelationMap());
            result.setDeductionFailedCode(outData.getDeductionFailedCode());
            result.setRelationDocCount(outData.getRelationDocCount());
            result.setDocInfoList(outData.getDocInfoList());
            result.setAccountType(outData.getAccountType());
            result.setRemark(outData.getRemark());
            result.setSecurityRemark(outData.getSecurityRemark());
            result.setEvidenceDocList(outData.getEvidenceDocList());

            tempResult = result;
            tempContext = context;
            tempRequestType = requestType;

            // On a cache hit the typewriter effect is switched off, and it stays off for the rest
            // of this processor's answer.
            boolean isCache = Boolean.TRUE.equals(outData.getHitCache());

            if (flowTextProcessor != null) {
                if (isCache) {
                    flowTextProcessor.setEnableTypewriterEffect(false);
                }
                flowTextProcessor.appendDeltaText(outData.getOutputContent());
            } else {
                AHLog.Loge(TAG_TYPE, "flowTextProcessor is null");
            }
            isFinish = Boolean.TRUE.equals(outData.getFinished());
            // An empty id does not overwrite the stored one, so a later retry still has the last
            // known id.
            if (!TextUtils.isEmpty(outData.getMessageId())) {
                tempMessageId = outData.getMessageId();
            }
            // finishRequest stops the chain first; noMoreText then lets the processor flush, which
            // leads to onFinish through sendStreamReceiveData.
            if (isFinish) {
                finishRequest();
                flowTextProcessor.noMoreText();
            } else {
                // The next send carries this reply's id; when that id is null, the input keeps the
                // id it already has.
                next(buildNextRequest(outData.getMessageId(), (QaSearchInData) context));
            }
        }
    };

    /**
     * Mutates and returns the same input object, so the id and showDoc persist across retries; a
     * null input yields null.
     */
    private QaSearchInData buildNextRequest(String messageId, QaSearchInData inData) {
        if (inData == null) {
            AHLog.Loge(TAG_TYPE, "inData is null");
            return null;
        }
        if (messageId != null) {
            tempMessageId = messageId;
            inData.setMessageId(messageId);
        }
        buildIsNeedShowDoc(inData);
        return inData;
    }

    // items 为空或总是需要信息源时设置 showDoc=1，否则设置 showDoc=2
    private void buildIsNeedShowDoc(QaSearchInData inData) {
        if(items == null || items.isEmpty() || AppGlobals.INSTANCE.getAlwaysNeedDoc()){
            // 需要展示信息源
            inData.setShowDoc("1");
            AHLog.Logd(TAG_TYPE, "items非空，设置showDoc=1，继续获取doc");
        }else{
            // 不需要展示信息源
            inData.setShowDoc("2");
            AHLog.Logd(TAG_TYPE, "items为空，设置showDoc=2，不再获取doc");
        }
    }



    /**
     * 响应非正常结束的处理
     */
    private void retryRequest(Object context, int requestType, String code, String msg) {
        // For example, failures one and two are retried and the third is reported; a blocked code
        // is reported on the first failure.
        failCount += 1;
        if (failCount < 3 && !blockedErrorCode.contains(code)) {
            // 直接重试
            next(buildNextRequest(tempMessageId, (QaSearchInData) context));
        } else {
            cancelRequestInner();

            if (mtopStreamListener != null) {
                MtopStreamErrorEvent event = new MtopStreamErrorEvent();

                // Codes starting with FAIL_BIZ_ are passed through with the server message; any
                // other code becomes "-204" with a generic message.
                if (!TextUtils.isEmpty(code) && code.startsWith("FAIL_BIZ_")) {
                    event.retCode = code;
                    event.retMsg = msg;
                } else {
                    event.retCode = "-204";
                    event.retMsg = "生成错误，试一试重新生成";
                }

                // Risk codes reset the text processor; every other reported failure only pauses
                // it.
                if("FAIL_BIZ_QA_RISK_INTERCEPT".equals(code) || "FAIL_BIZ_QA_RISK_HIT".equals(code)){
                    // 命中风险内容，直接重置
                    flowTextProcessor.reset();
                }else{
                    flowTextProcessor.pause();
                }
                mtopStreamListener.onError(event, requestType, context);
            }

        }
    }

    /**
     * 发送处理后的数据
     */
    private void sendStreamReceiveData(String outputContent, boolean finished, Object context, int requestType) {
        // Nothing is sent until a successful reply has set tempResult.
        if (tempResult  == null) {
            AHLog.Loge(TAG_TYPE, "tempResult is null");
            return;
        }
        AHLog.Logd(TAG_TYPE, "sendStreamReceiveData[" + tempMessageId + "]:" + outputContent);
        // The content is the whole text emitted so far, not just the newest delta.
        tempResult.setContent(outputContent);
        if (mtopStreamListener != null) {
            MtopStreamResponse response = new MtopStreamResponse();
            // The result is turned into JSON and wrapped in SearchSummaryOutData; the wrapper is
            // serialized again and sent as UTF-8 bytes.
            SearchSummaryOutData sendData = new SearchSummaryOutData(GsonHelper.getInstance().toJson(tempResult));
            response.bytedata = GsonHelper.getInstance().toJson(sendData).getBytes(StandardCharsets.UTF_8);
            mtopStreamListener.onReceiveData(response, null, requestType, context);
            // onFinish follows only the final reply, and only when the processor reports this text
            // as complete.
            if (isFinish && flowTextProcessor.isFinish(outputContent)) {
                AHLog.Loge(TAG_TYPE, "isFinish = true, hasBuffer = false, so onFinish");
                MtopStreamFinishEvent finishEvent = new MtopStreamFinishEvent();
                mtopStreamListener.onFinish(finishEvent, requestType, context);
            }
        }
    }

    /**
     * 重置临时缓存
     */
    private void clearTemp() {
        // Resets the per-chain state; result and items are left as they are.
        tempResult = null;
        tempContext = null;
        tempRequestType = 0;
        isFinish = false;
        tempMessageId = null;
    }

    /**
     * 请求下一次调用，递归获取嵌套的 Next 数据
     */
    private void next(QaSearchInData data) {
        // Any pending request is dropped before a new one is sent, so only one request is in
        // flight.
        if (business != null) {
            business.destroy();
            business = null;
        }
        AHLog.Logd(TAG_TYPE, "next SearchSummarySyncInData:" + JSON.toJSONString(data));
        // Once the chain is finished or cancelled, no further request is sent.
        if (isRunning) {
            business = mtopBusiness.request(data, QaSearchOutData.class, 10001, data, MethodEnum.GET, requestListener);
        }
    }

    /**
     * True after three consecutive failures.
     */
    private boolean isFailed() {
        return failCount >= 3;
    }

    private void preProcessOutData(QaSearchOutData outData) {
        // Null or empty content is left unchanged.
        if (outData.getOutputContent() != null && !outData.getOutputContent().isEmpty()) {
            outData.setOutputContent(MarkdownReferenceChunkUtils.transformContent(outData.getOutputContent()));
        }
    }

    @Override
    public void cancelRequest(boolean explicit) {
        // explicit:
        // true 只做本地取消，不通知上层
        // false 按用户取消处理，并通知上层
        if (explicit) {
            cancelRequestInner();
        } else {
            cancelRequestByUser();
        }
    }

    /**
     * 请求完成，停止后续请求
     */
    public void finishRequest(){
        // Stops the chain but keeps items and the temporary state, so getSessionId and
        // requestResume still see the last message.
        isRunning = false;
        if (business != null) {
            business.destroy();
            business = null;
        }
    }

    /**
     * 用户触发的请求取消
     */
    public void cancelRequestByUser(){
        // The processor is paused first; then a "-501" error is reported with the last reply's
        // context, and then the chain is stopped.
        flowTextProcessor.pause();
        if (mtopStreamListener != null) {
            MtopStreamErrorEvent event = new MtopStreamErrorEvent();
            event.retCode = "-501";
            event.retMsg = "cancel request by user";
            mtopStreamListener.onError(event, tempRequestType, tempContext);
        }
        cancelRequestInner();
    }


    /**
     * 内部触发的请求取消
     */
    private void cancelRequestInner(){
        isRunning = false;
        // Clearing items makes the next request ask with showDoc "1" again.
        items = null;
        if (business != null) {
            business.destroy();
            business = null;
        }
    }

    @Nullable
    @Override
    public String getSessionId() {

        // Null after clearTemp until a reply arrives with a non-empty message id.
        return tempMessageId;
    }
}
