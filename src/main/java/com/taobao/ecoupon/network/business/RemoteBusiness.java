/*
 * Wraps one MtopBusiness request built from a DianApiInData and adapts its callbacks to this
 * package's listener types. The constructor builds the underlying business, then prepareRequest
 * removes internal keys from the data map, applies domain, headers and JSON type, and writes the
 * merged map back as the request data. Callers chain setters, register either a regular or a
 * stream listener, then start the request; on success the DdtResponseHelper passed to asyncRequest
 * parses the response before the listener is told. Every terminal callback (error, success, stream
 * error or finish) clears all listeners, so one registration serves one completion.
 */
package com.taobao.ecoupon.network.business;

import android.content.Context;
import android.text.TextUtils;

import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IMtopProvider;
import com.briretec.client.uitils.MtopErrorHelper;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat;
import com.taobao.ecoupon.network.response.DdtResponseHelper;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.IRemoteListener;
import com.taobao.tao.remotebusiness.MtopBusiness;
import com.taobao.tao.stream.IMtopStreamListener;
import com.taobao.tao.stream.MtopBaseStreamEvent;
import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;

import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.ReflectUtil;
import mtopsdk.mtop.util.Result;

/**
 * 远程调用业务集合
 * • 扩展MtopBusiness<br>
 * • 接口变更为DianApiInData,IRemoteBusinessRequestListener<br>
 * • 添加返回结果自动解析的回调
 *
 */
public class RemoteBusiness {

    private static final String TAG = "RemoteBusiness";
    /**
     * Every public operation delegates to this object; its request field is edited in place by
     * prepareRequest.
     */
    private MtopBusiness mRemoteBusiness;
    /**
     * The adapter registered in setRemoteBusinessRequestListener reads this field at callback
     * time, so it is null again once a terminal callback or clearListener has run.
     */
    private IRemoteBusinessRequestListener mListener;
    /**
     * Stays null when only the no-argument asyncRequest is used; a successful response then has no
     * parsed result and is reported through onError.
     */
    private DdtResponseHelper mResponseHelper;
    /**
     * The stream adapter forwards each event to this field and skips it while null.
     */
    private IMtopStreamListener mStreamListener;

    /**
     * Delegates with a null context, ttid and instanceId.
     */
    private RemoteBusiness(DianApiInData inParams) {
        this(null, inParams, null, null);
    }

    private RemoteBusiness(Context context, DianApiInData inParams, String ttid, String instanceId) {
        mRemoteBusiness = MtopBusiness.build(Mtop.instance(instanceId, context), inParams, ttid);
        // This must follow build, because prepareRequest reads and rewrites the request that build
        // created.
        prepareRequest(inParams);
    }

    public static RemoteBusiness build(DianApiInData inParams) {
        return new RemoteBusiness(inParams);
    }

    public static RemoteBusiness build(Context context, DianApiInData inParams, String ttid) {
        return new RemoteBusiness(context, inParams, ttid, null);
    }

    public static RemoteBusiness build(Context context, DianApiInData inParams, String ttid, String instanceId) {
        return new RemoteBusiness(context, inParams, ttid, instanceId);
    }

    /**
     * The casts select the two registerListener overloads, so both the regular adapter and the
     * stream adapter are unregistered from the underlying business.
     */
    private void clearListener() {
        mListener = null;
        mStreamListener = null;
        mRemoteBusiness.registerListener((IRemoteListener) null);
        mRemoteBusiness.registerListener((IMtopStreamListener) null);

    }

    /**
     * Rewrites the request data: keys beginning with an underscore are control flags for this
     * wrapper and are removed or turned into settings before the map is serialized.
     */
    private void prepareRequest(DianApiInData inParams) {//适配

        // This is the request's own map, so removals and additions here change what is sent.
        Map<String, String> dataParams = mRemoteBusiness.request.dataParams;

        // 移除不需要传递到后台的字段
        if (dataParams.containsKey("_dataParams")) {
            dataParams.remove("_dataParams");
        }
        if (dataParams.containsKey("_customDomain")) {
            dataParams.remove("_customDomain");
            // The domain from the input applies first; a non-empty domain from the provider below
            // replaces it, since setCustomDomain is called again.
            mRemoteBusiness.setCustomDomain(inParams.getCustomDomain());
        }
        String customDomain = null;
        Map<String, String> customHeaders = null;

        // With no IMtopProvider registered, the domain and headers keep their null defaults and
        // nothing more is applied.
        IMtopProvider mMtopProvider = AHProviderContainer.getInstance().get(IMtopProvider.class);
        if (mMtopProvider != null) {
            customDomain = mMtopProvider.getCustomDomain(inParams);
            customHeaders = mMtopProvider.getCustomHeaders(inParams);
        }

        // An empty provider domain is ignored, so an input domain set above is kept.
        if (!TextUtils.isEmpty(customDomain)) {
            mRemoteBusiness.setCustomDomain(customDomain);
        }
        if (customHeaders != null) {
            mRemoteBusiness.headers(customHeaders);
        }
        // Only the key is removed here; turning WUA on is done separately through useWua().
        if (dataParams.containsKey("_useWua")) {
            dataParams.remove("_useWua");
        }

        if (!TextUtils.isEmpty(inParams.DATA_TYPE)) {
            // The type name is upper-cased, so "json" selects JSON; a name with no matching
            // constant makes valueOf throw IllegalArgumentException from the constructor.
            JsonTypeEnum jsonType = JsonTypeEnum.valueOf(inParams.DATA_TYPE.toUpperCase());
            mRemoteBusiness.setJsonType(jsonType);
        }
        // Entries from _dataParams overwrite same-named keys already in the map.
        dataParams.putAll(inParams._dataParams);
        // The merged map is serialized and set as the request data, so keys changed after this
        // point are not sent.
        String data = ReflectUtil.converMapToDataStr(dataParams);
        mRemoteBusiness.request.setData(data);
    }

    private void printLogResponse(MtopResponse resp) {
        StringBuilder sb = new StringBuilder(32);
        if (resp.isApiSuccess()) {
            sb.append("do success:");
        } else {
            sb.append("do fail:");
        }
        sb.append(" request=").append(mRemoteBusiness.request).append(", retCode=").append(resp.getRetCode())
                .append(", data=").append(resp.getDataJsonObject());

        // Tagged with the request sequence number so the line can be matched to the request.
        AHLog.Logi("mtopsdk.MtopBusiness", mRemoteBusiness.getSeqNo(), sb.toString());
    }

    /**
     * Labels the event by its runtime type; only a finish event also prints the request.
     */
    private void printLogStreamEvent(MtopBaseStreamEvent baseEvent) {
        StringBuilder sb = new StringBuilder();
        if (baseEvent instanceof MtopStreamErrorEvent) {
            sb.append("onError:");
        } else if (baseEvent instanceof MtopStreamFinishEvent) {
            sb.append("onFinish: request=");
            sb.append(mRemoteBusiness.request);
        } else {
            sb.append("unknown:");
        }
        if (baseEvent != null) {
            sb.append(", retCode=").append(baseEvent.retCode);
            sb.append(", retMsg=").append(baseEvent.retMsg);
            sb.append(", received count=").append(baseEvent.receivedDataCounts);
        } else {
            sb.append(", response=null");
        }

        AHLog.Logi("mtopsdk.MtopBusiness", mRemoteBusiness.getSeqNo(), sb.toString());
    }

    /**
     * The received bytes are decoded with the platform default charset for logging only.
     */
    private void printLogStreamResponse(MtopStreamResponse response) {
        StringBuilder sb = new StringBuilder("onReceiveData:");

        if (response != null && response.bytedata != null) {
            sb.append(", retCode=").append(response.retCode);
            String dataStr = new String(response.bytedata);
            sb.append(", data=").append(dataStr);
        } else {
            sb.append(", response=null");
        }
        AHLog.Logi("mtopsdk.MtopBusiness", mRemoteBusiness.getSeqNo(), sb.toString());
    }

    /**
     * The helper is stored before the request starts so it is in place when onSuccess runs.
     */
    public void asyncRequest(int requestType, DdtResponseHelper helper) {
        mResponseHelper = helper;
        mRemoteBusiness.startRequest(requestType, null);
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        mRemoteBusiness.cancelRequest();
    }

    /**
     * 取消请求并清空回调监听
     */
    public void destroy() {
        // Cancelling first and then clearing means a callback arriving after destroy finds no
        // listener.
        this.cancelRequest();
        this.clearListener();
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public void disableReportError() {

    }

    /**
     * 获得请求的APINAME
     *
     * @return
     */
    public String getApiName() {
        return mRemoteBusiness.request.getApiName();
    }

    /**
     * 获得请求的版本号
     *
     * @return
     */
    public String getApiVersion() {
        return mRemoteBusiness.request.getVersion();
    }

    /**
     * 获得请求的回调类
     *
     * @return
     */
    public IRemoteBusinessRequestListener getListener() {
        return mListener;
    }

    /**
     * 获取上下文内容
     *
     * @return
     */
    public Object getRequestContext() {
        return mRemoteBusiness.getReqContext();
    }

    /**
     * 设置请求的协议类型
     *
     * @param protocol
     * @return
     */
    public RemoteBusiness protocol(ProtocolEnum protocol) {
        mRemoteBusiness.protocol(protocol);
        return this;
    }

    /**
     * 设置请求的Http METHOD
     *
     * @param method
     * @return
     */
    public RemoteBusiness reqMethod(MethodEnum method) {
        mRemoteBusiness.reqMethod(method);
        return this;
    }

    /**
     * 重试请求
     */
    public void retryRequest() {
        // Restarts with the underlying request type and the helper already stored; listeners
        // cleared by an earlier completion must be registered again before the retry.
        mRemoteBusiness.startRequest(mRemoteBusiness.getRequestType(), null);
    }

    /**
     * 设置请求回调类
     *
     * @param listener
     */
    public RemoteBusiness setRemoteBusinessRequestListener(IRemoteBusinessRequestListener listener) {
        mListener = listener;
        // The adapter holds no listener of its own; it reads mListener and mResponseHelper when a
        // callback arrives.
        mRemoteBusiness.registerListener(new IRemoteBaseListener() {
            @Override
            public void onError(int type, MtopResponse resp, Object obj) {
                try {
                    // Unlike onSuccess, errors are logged whether or not GlobalConfig.LOG_ENABLED
                    // is set.
                    printLogResponse(resp);
                    MtopHookCenter.getInstance().preResponse(type, resp, obj);
                    mListener.onError(RemoteBusiness.this, obj, type, resp);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    if (GlobalConfig.MTOP_STRICT_MODE) {
                        MtopErrorHelper.showErrorTip(resp.getApi(), tr);
                    }
                    // After the optional strict-mode tip, the throwable is rethrown, so
                    // clearListener below is skipped when the hook or the listener throws.
                    throw tr;
                }
                RemoteBusiness.this.clearListener();//清空回调监听
            }

            @Override
            public void onSuccess(int type, MtopResponse resp, BaseOutDo baseOutDo, Object obj) {
                try {
                    if (GlobalConfig.LOG_ENABLED) {
                        printLogResponse(resp);
                    }
                    // Hooks run before the result is parsed or delivered, in both the success and
                    // the error path.
                    MtopHookCenter.getInstance().preResponse(type, resp, obj);
                    if (mListener != null) {
                        // Parses with the helper given to asyncRequest(int, DdtResponseHelper). A
                        // parse failure, or no helper, is reported through onError with the raw response.
                        Result<Object> result = mResponseHelper != null ? mResponseHelper.doParser(resp) : null;
                        if (result != null && result.isSuccess()) {
                            // A compat listener also receives the raw MtopResponse next to the
                            // parsed model.
                            if (mListener instanceof IRemoteBusinessRequestListenerCompat) {
                                AHLog.Loge(TAG, "use compat success listener");
                                ((IRemoteBusinessRequestListenerCompat) mListener).onSuccessCompat(RemoteBusiness.this, obj, type,
                                        result.getModel(), resp);
                            } else {
                                AHLog.Loge(TAG, "use classic success listener");
                                mListener.onSuccess(RemoteBusiness.this, obj, type, result.getModel());
                            }
                        } else {
                            AHLog.Loge(TAG, "parser response error");
                            // An API success can still reach onError, for example when no helper
                            // was set or the model could not be bound.
                            mListener.onError(RemoteBusiness.this, obj, type, resp);
                        }
                    }

                } catch (Throwable tr) {
                    tr.printStackTrace();
                    if (GlobalConfig.MTOP_STRICT_MODE) {
                        MtopErrorHelper.showErrorTip(resp.getApi(), tr);
                    }
                    throw tr;
                }
                RemoteBusiness.this.clearListener();//清空回调监听
            }

            @Override
            public void onSystemError(int type, MtopResponse resp, Object obj) {
                // System errors take the same path as business errors, including the logging, hook
                // and listener clearing.
                this.onError(type, resp, obj);
            }
        });
        return this;
    }

    /**
     * 设置请求上下文，在获取返回回调时，原样返回
     *
     * @param context
     * @return
     */
    public RemoteBusiness setRequestContext(Object context) {
        mRemoteBusiness.reqContext(context);
        return this;
    }

    /**
     * 设置异步请求流回调函数
     *
     * @param listener
     * @return
     */
    public RemoteBusiness setStreamListener(final IMtopStreamListener listener) {
        mStreamListener = listener;
        // Registering a stream listener also switches the request into stream mode.
        mRemoteBusiness.streamMode(true);
        mRemoteBusiness.registerListener(new IMtopStreamListener() {
            @Override
            public void onError(MtopStreamErrorEvent event, int type, Object context) {
                if (GlobalConfig.LOG_ENABLED) {
                    printLogStreamEvent(event);
                }
                if (mStreamListener != null) {
                    mStreamListener.onError(event, type, context);
                }
                // Error and finish end the stream, so both clear the listeners; onReceiveData does
                // not, because more chunks may follow.
                RemoteBusiness.this.clearListener();//清空回调监听
            }

            @Override
            public void onFinish(MtopStreamFinishEvent event, int type, Object context) {
                if (GlobalConfig.LOG_ENABLED) {
                    printLogStreamEvent(event);
                }
                if (mStreamListener != null) {
                    mStreamListener.onFinish(event, type, context);
                }
                RemoteBusiness.this.clearListener();//清空回调监听
            }

            @Override
            public void onReceiveData(MtopStreamResponse resp, BaseOutDo outDo, int type, Object obj) {
                if (GlobalConfig.LOG_ENABLED) {
                    printLogStreamResponse(resp);
                }
                if (mStreamListener != null) {
                    mStreamListener.onReceiveData(resp, outDo, type, obj);
                }
            }
        });
        return this;
    }

    /**
     * 是否使用串流模式
     *
     * @param isSteam
     */
    public void streamMode(boolean isSteam) {
        mRemoteBusiness.streamMode(isSteam);
    }

    /**
     * 同步调用，不提供异常回调机制，没有调用IRemoteBusinessRequestListener, onError()
     *
     * @return
     */
    public MtopResponse syncRequest() {
        // The returned response bypasses mResponseHelper, the hooks and both listeners, so the
        // caller must check and parse it.
        return mRemoteBusiness.syncRequest();
    }

    @Override
    public String toString() {
        String request = "";
        // Any throwable while reading the request yields an empty string instead of propagating.
        try {
            request = mRemoteBusiness.request.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            request = "";
        }
        return request;
    }

    /**
     * 使用Wua
     *
     * @return
     */
    public RemoteBusiness useWua() {
        // Called on the underlying business directly; removing the _useWua key in prepareRequest
        // does not turn WUA on.
        mRemoteBusiness.useWua();
        return this;
    }

    public void asyncRequest() {
        // Does not change mResponseHelper: whatever an earlier asyncRequest(int, helper) stored is
        // used, and if none was stored every success is reported through onError.
        mRemoteBusiness.startRequest();
    }

}
