/*
 * Turns a series of GET polls into a stream-like sequence of listener callbacks. request starts
 * the first poll. Each successful reply feeds its text delta to a FlowTextProcessor and, unless
 * the reply is marked finished, polls again with the latest message id. The processor calls back
 * onFlowTextDelta, which packs the cached result plus that text into a MtopStreamResponse for the
 * caller's listener, and sends onFinish once the server is finished and the processor reports the
 * text final. Failed or empty replies are retried until three in a row, then onError is sent. All
 * of this state is shared across polls, so only one request runs at a time.
 */
package com.taobao.selvodor.business;

import com.alibaba.fastjson.JSON;
import com.briretec.llm.assistant.main.network.MtopBusiness;
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData;
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult;
import com.briretec.llm.assistant.main.network.model.SearchSummarySyncInData;
import com.briretec.llm.assistant.main.network.model.SearchSummarySyncOutData;
import com.briretec.llm.assistant.main.search.ui.FlowTextProcessor;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.tao.stream.IMtopStreamListener;
import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;

import java.nio.charset.StandardCharsets;

import kotlin.Unit;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class AiSummaryStreamService {
    /**
     * Current in-flight poll. It is destroyed and nulled before each new poll and on every stop
     * path, so at most one is held.
     */
    private RemoteBusiness business;
    /**
     * True from request until finish, cancel or giving up. When false, next() issues nothing,
     * which ends the polling loop; while true, request() is ignored.
     */
    private boolean isRunning = false;
    /**
     * Consecutive failures. Reset to 0 by each non-null reply and by each new request.
     */
    private int failCount = 0;
    private FlowTextProcessor flowTextProcessor;
    private IMtopStreamListener mtopStreamListener;
    /**
     * Metadata from the latest good reply. The processor callback uses it later, together with
     * tempContext and tempRequestType, to build outgoing responses.
     */
    private SearchSummaryResult tempResult = null;
    private Object tempContext = null;
    private int tempRequestType = 0;
    private String tempMessageId = null;
    /**
     * Server's finished flag from the latest good reply, checked in sendStreamReceiveData before
     * sending onFinish.
     */
    private boolean isFinish = false;

    private MtopBusiness mtopBusiness = new MtopBusiness();

    private IRemoteBusinessRequestListener requestListener = new IRemoteBusinessRequestListener() {
        @Override
        public void onError(RemoteBusiness businessObj, Object context, int what, MtopResponse mtopResponse) {
            AHLog.Loge("AiSummaryStreamService", "onError:"+ JSON.toJSONString(mtopResponse));
            AHLog.Loge("AiSummaryStreamService", "onError:"+ mtopResponse.getRetCode() + " " + mtopResponse.getRetMsg());

            if (business != null) {
                business.destroy();
                business = null;
            }

            failCount++;

            // Count trace: first failure gives 1 and a retry, second gives 2 and a retry, third
            // gives 3 and the loop stops with onError.
            if (failCount < 3) {
                // The in data was passed as the request context in request/next, so the cast
                // holds. The retry reuses its current message id.
                next((SearchSummarySyncInData) context);
            } else {
                //结束
                cancelRequestInner();
                if (mtopStreamListener != null) {
                    MtopStreamErrorEvent errorEvent = new MtopStreamErrorEvent();
                    errorEvent.retCode = mtopResponse.getRetCode();
                    errorEvent.retMsg = mtopResponse.getRetMsg();
                    mtopStreamListener.onError(errorEvent, what, context);
                }
            }
        }

        @Override
        public void onSuccess(RemoteBusiness businessObj, Object context, int what, Object obj) {
            if (business != null) {
                business.destroy();
                business = null;
            }

            if (obj == null) {
                failCount++;
                if (failCount < 3) {
                    SearchSummarySyncInData inData = (SearchSummarySyncInData) context;
                    // Restores the last known message id on the in data before retrying.
                    inData.setMessageId(tempMessageId);
                    next(inData);
                } else {
                    //结束
                    cancelRequestInner();
                    if (mtopStreamListener != null) {
                        MtopStreamErrorEvent errorEvent = new MtopStreamErrorEvent();
                        errorEvent.retCode = "-204";
                        errorEvent.retMsg = "返回JSONDATA为空";
                        mtopStreamListener.onError(errorEvent, what, context);
                    }
                }
                return;
            }
            // A good reply clears the count, so the limit of three applies only to consecutive
            // failures.
            failCount = 0;

            SearchSummarySyncOutData data = (SearchSummarySyncOutData) obj;

            // Only metadata is copied here; the content is set later, when the processor hands
            // back text.
            SearchSummaryResult result = new SearchSummaryResult();
            result.setDeduction(data.isDeduction());
            result.setSummaryNum(data.getSummaryNum());
            result.setAvailableNum(data.getAvailableNum());
            result.setRelationMap(data.getRelationMap());
            result.setNeedDeduction(data.isNeedDeduction());
            result.setAccountType(data.getAccountType());
            result.setEvidenceDocList(data.getEvidenceDocList());
            tempResult = result;
            tempContext = context;
            tempRequestType = what;

            if (flowTextProcessor != null) {
                flowTextProcessor.appendDeltaText(data.getOutputContent());
            } else {
                AHLog.Loge("AiSummaryStreamService", "flowTextProcessor is null");
            }

            // Boolean.TRUE.equals treats a null flag as not finished.
            isFinish = Boolean.TRUE.equals(data.getFinished());

            if (isFinish) {
                // Polling stops first; then the processor is told no further deltas will arrive,
                // so it can flush what it holds.
                finishRequest();
                flowTextProcessor.noMoreText();
            } else {
                // A reply without a message id keeps the previous one for the next poll.
                if(data.getMessageId() != null) {
                    tempMessageId = data.getMessageId();
                }
                SearchSummarySyncInData inData = (SearchSummarySyncInData) context;
                inData.setMessageId(tempMessageId);
                next(inData);
            }
        }
    };

    /**
     * Target of the processor's Kotlin callback, which is why it returns Unit.
     */
    private Unit onFlowTextDelta(String text, Boolean textFinished) {
        sendStreamReceiveData(text, textFinished, tempContext, tempRequestType);

        return Unit.INSTANCE;
    }

    /**
     * Stops polling without telling the listener; callers send any event themselves.
     */
    private void cancelRequestInner() {
        isRunning = false;
        if (business != null) {
            business.destroy();
            business = null;
        }
    }

    private void clearTemp() {
        tempResult = null;
        tempContext = null;
        tempRequestType = 0;
        tempMessageId = null;
        isFinish = false;
    }

    private void next(SearchSummarySyncInData mtopInData) {
        if (business != null) {
            business.destroy();
            business = null;
        }
        AHLog.Logd("AiSummaryStreamService", "next SearchSummarySyncInData:"+ JSON.toJSONString(mtopInData));

        // Only polls while running, so a retry or continuation arriving after cancel or finish
        // issues nothing.
        if (isRunning) {
            // The in data is both the request body and the context, which the callbacks cast back
            // to continue the loop.
            business = mtopBusiness.request(mtopInData,
                    SearchSummarySyncOutData.class,
                    10001,
                    mtopInData,
                    MethodEnum.GET,
                    requestListener);
        }
    }

    /**
     * 发送流式接受后的数据
     */
    private void sendStreamReceiveData(String content, boolean textFinished, Object context, int what) {
        // Text that arrives before any good reply has no result to attach to and is dropped.
        if (tempResult == null) {
            AHLog.Loge("AiSummaryStreamService", "tempResult is null");
            return;
        }
        AHLog.Logd("AiSummaryStreamService", "sendStreamReceiveData["+ tempMessageId +"]:"+ content);
        
        // The text given by the processor is written onto the shared result before it is
        // serialised.
        tempResult.setContent(content);
        if (mtopStreamListener != null) {
            MtopStreamResponse response = new MtopStreamResponse();
            //byte[]
            SearchSummaryOutData outdata = new SearchSummaryOutData(GsonHelper.getInstance().toJson(tempResult));
            //String to byte[]
            response.bytedata = GsonHelper.getInstance().toJson(outdata).getBytes(StandardCharsets.UTF_8);

            mtopStreamListener.onReceiveData(response, null, what, context);

            //当返回状态为isFinish，且所有缓存内容清空完毕，则告知mtopListener处理为结束状态
            if (isFinish && flowTextProcessor.isFinish(content)) {
                AHLog.Loge("AiSummaryStreamService", "isFinish = true, hasBuffer = " + false + ", so onFinish");
                MtopStreamFinishEvent mtopStreamFinishEvent = new MtopStreamFinishEvent();
                mtopStreamListener.onFinish(mtopStreamFinishEvent, what, context);
            }
        }
    }

    public void cancelRequest() {
        // The processor is paused so it stops calling back. The listener then gets a cancel error
        // with the last known context and request type, and polling stops.
        flowTextProcessor.pause();

        if (mtopStreamListener != null) {
            MtopStreamErrorEvent errorEvent = new MtopStreamErrorEvent();
            errorEvent.retCode = "-501";
            errorEvent.retMsg = "cancel request by user";
            mtopStreamListener.onError(errorEvent, tempRequestType, tempContext);
        }

        cancelRequestInner();
    }


    public void finishRequest() {
        // Stops polling without sending any event; the finished branch of onSuccess uses it.
        isRunning = false;
        if (business != null) {
            business.destroy();
            business = null;
        }
    }

    public void request(SearchSummarySyncInData params, IMtopStreamListener listener) {
        // A second request while one is running is ignored, and the first listener keeps
        // receiving.
        if (isRunning) {
            return;
        }
        // A new processor per request, so text buffered for an earlier request does not carry
        // over.
        flowTextProcessor = new FlowTextProcessor(false, (text, textFinished) -> {
            return onFlowTextDelta(text, textFinished);
        });

        mtopStreamListener = listener;

        // Cached reply state is reset before the loop is marked running.
        clearTemp();
        isRunning = true;
        failCount = 0;

        if (business != null) {
            business.destroy();
            business = null;
        }

        // The first poll sends params as given; later polls carry the message id from replies.
        business = mtopBusiness.request(params,
                SearchSummarySyncOutData.class,
                10001,
                params,
                MethodEnum.GET,
                requestListener);
    }
}
