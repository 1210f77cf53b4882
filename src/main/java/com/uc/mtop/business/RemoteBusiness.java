/*
 * Wraps the mtop SDK's RemoteBusiness so callers work with ApiInData, a ResponseHelper and
 * IMtopRequestListener. Construction builds the SDK request from the ApiInData and rewrites its
 * data params. The fluent setters forward to the SDK object and return this for chaining.
 * setRemoteBusinessRequestListener registers an SDK listener that runs each successful response
 * through the helper stored by asyncRequest, then reports onSuccess with the parsed model or
 * onError with the raw response. destroy cancels the call and detaches both listeners.
 */
package com.uc.mtop.business;

import android.content.Context;

import com.taobao.tao.remotebusiness.IRemoteListener;
import com.uc.mtop.MtopHelper;
import com.uc.mtop.business.response.ResponseHelper;

import java.util.Map;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.util.ReflectUtil;
import mtopsdk.mtop.util.Result;

public class RemoteBusiness {


    private static final String TAG = "com.taobao.ecoupon.network.business.RemoteBusiness";

    private com.taobao.tao.remotebusiness.RemoteBusiness mRemoteBusiness;
    private IMtopRequestListener mListener;
    private ResponseHelper mResponseHelper;


    public RemoteBusiness(ApiInData buildParams) {

        this(null, buildParams, null);
    }

    public RemoteBusiness(Context context, ApiInData buildParams, String ttid) {

        // prepareRequest has to run after build, because it edits the data map of the request that
        // build creates.
        mRemoteBusiness = com.taobao.tao.remotebusiness.RemoteBusiness.build(buildParams, ttid);
        prepareRequest(buildParams);
    }

    public static RemoteBusiness build(ApiInData buildParams) {
        return new RemoteBusiness(buildParams);
    }

    public static RemoteBusiness build(Context context, ApiInData buildParams, String ttid) {
        return new RemoteBusiness(context, buildParams, ttid);
    }

    public void asyncRequest(int requestType, ResponseHelper helper) {
        // The helper is stored before the request starts because the registered listener's
        // onSuccess reads mResponseHelper. It must therefore be set before any success callback
        // arrives.
        this.mResponseHelper = helper;
        mRemoteBusiness.startRequest(requestType, null);
    }

    public void retryRequest() {
        // Reuses the SDK object's request type and whatever helper the last asyncRequest call
        // stored.
        this.mRemoteBusiness.startRequest(this.mRemoteBusiness.getRequestType(), null);
    }

    public void cancelRequest() {
        this.mRemoteBusiness.cancelRequest();
    }

    public void destroy() {
        cancelRequest();
        // Clearing mListener makes callbacks that are still in flight return early. Registering
        // null replaces the anonymous adapter on the SDK object.
        this.mListener = null;
        this.mRemoteBusiness.registeListener((IRemoteListener) null);
    }

    public IMtopRequestListener getListener() {
        return this.mListener;
    }

    public String getApiName() {
        return mRemoteBusiness.request.getApiName();
    }

    public String getApiVersion() {
        return mRemoteBusiness.request.getVersion();
    }

    public Object getRequestContext() {
        return mRemoteBusiness.getReqContext();
    }

    public RemoteBusiness protocol(ProtocolEnum protocolEnum) {
        mRemoteBusiness.protocol(protocolEnum);
        return this;
    }

    public RemoteBusiness reqMethod(MethodEnum reqMethod) {
        mRemoteBusiness.reqMethod(reqMethod);
        return this;
    }

    public RemoteBusiness setRemoteBusinessRequestListener(final IMtopRequestListener listener) {
        this.mListener = listener;
        mRemoteBusiness.registeListener(new IRemoteListener() {
            public void onError(int i, MtopResponse mtopResponse, Object o) {
                // Null after destroy, so late callbacks are dropped.
                if (mListener == null) {
                    return;
                }
                mListener.onError(RemoteBusiness.this, o, i, mtopResponse);
            }

            public void onSuccess(int requestType, MtopResponse mtopResponse, BaseOutDo outDo, Object o) {
                if (mListener == null) {
                    return;
                }

                // A successful API call still becomes onError when the helper fails to parse it,
                // and the original MtopResponse is passed along.
                Result<Object> result = mResponseHelper.doParser(mtopResponse);
                if (result.isSuccess()) {
                    mListener.onSuccess(RemoteBusiness.this, o, requestType, result.getModel());
                } else {
                    mListener.onError(RemoteBusiness.this, o, requestType, mtopResponse);
                }
            }
        });
        return this;
    }

    public RemoteBusiness setRequestContext(Object reqContext) {
        mRemoteBusiness.reqContext(reqContext);
        return this;
    }

    public MtopResponse syncRequest() {
        return this.mRemoteBusiness.syncRequest();
    }

    @Deprecated
    public void disableReportError() {
    }

    public RemoteBusiness startRequest(ProtocolEnum protocolEnum, MethodEnum reqMethod, Object requestContext, ApiInData buildParams, ResponseHelper helper, int requestType, IMtopRequestListener listener) {
        RemoteBusiness remoteBusiness = build(MtopHelper.getContext(), buildParams, null);
        // The method builds a new wrapper with MtopHelper's context and no ttid. It applies the
        // method, protocol, context and listener, then starts the call. The object returned is the
        // new wrapper, not this.
        RemoteBusiness finalRemoteBusiness = remoteBusiness.reqMethod(reqMethod).protocol(protocolEnum).setRequestContext(requestContext).setRemoteBusinessRequestListener(listener);
        finalRemoteBusiness.asyncRequest(requestType, helper);
        return finalRemoteBusiness;
    }

    public String toString() {
        try {
            // Any Throwable from the request's toString is swallowed and yields an empty string.
            return this.mRemoteBusiness.request.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public RemoteBusiness useWua() {
        this.mRemoteBusiness.useWua();
        return this;
    }

    private void prepareRequest(ApiInData buildParams) {
        // The built request's data map can hold entries named after ApiInData's own fields. The
        // keys _dataParams, _customDomain and _useWua are removed so they are not sent as business
        // parameters.
        Map<String, String> tmpParam = mRemoteBusiness.request.dataParams;
        String key = "_dataParams";
        if (tmpParam.containsKey(key)) {
            tmpParam.remove(key);
        }

        if (tmpParam.containsKey("_customDomain")) {
            tmpParam.remove("_customDomain");
            // The domain is applied to the SDK object only when the built params carried a
            // _customDomain key.
            this.mRemoteBusiness.setCustomDomain(buildParams.getCustomDomain());
        }

        if (tmpParam.containsKey("_useWua")) {
            tmpParam.remove("_useWua");
        }

        // Entries from _dataParams overwrite same-named keys, then the whole map is serialized
        // into the request's data string. Later changes to the ApiInData are not reflected in the
        // request.
        tmpParam.putAll(buildParams._dataParams);
        this.mRemoteBusiness.request.setData(ReflectUtil.converMapToDataStr(tmpParam));
    }

    /**
     * Logs the request and, when there is a response, its return code, data and statistics, tagged
     * with the SDK object's sequence number.
     */
    private void printLogResponse(MtopResponse response) {
        StringBuilder sb = new StringBuilder(32);
        sb.append("doFinish request=").append(this.mRemoteBusiness.request);
        if (response != null) {
            sb.append(", retCode=").append(response.getRetCode()).append(", data=").append(response.getDataJsonObject());
        } else {
            sb.append(", response=null");
        }

        TBSdkLog.i("mtopsdk.MtopBusiness", this.mRemoteBusiness.getSeqNo(), sb.toString());
        if (response != null) {
            TBSdkLog.i("mtopsdk.MtopBusiness", this.mRemoteBusiness.getSeqNo(), response.getMtopStat().toString());
        }
    }

}
