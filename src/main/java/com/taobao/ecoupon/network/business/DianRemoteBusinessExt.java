/*
 * Base for business classes that issue MTOP requests. Each async startRequest overload funnels
 * into the seven-argument form, which builds a RemoteBusiness, wraps the listener in a
 * DianRequestListener and sends the call, unless the mock hook consumes it. Each live
 * RemoteBusiness sits in a concurrent queue until its listener fires or its synchronous call
 * returns, so destroy can tear down whatever is still pending. All calls share mContext and
 * mInstanceId, so setInstanceId must run before the requests it should apply to.
 */
package com.taobao.ecoupon.network.business;

import android.content.Context;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat;
import com.taobao.ecoupon.network.response.DdtResponseHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;

/**
 * <p>网络业务请求封装</p>
 *
 */
public abstract class DianRemoteBusinessExt {
    private static final String TAG = DianRemoteBusinessExt.class.getName();
    protected IRemoteBusinessRequestListener mRequestListener;
    protected Context mContext;
    /**
     * Requests still in flight. Entries leave through DianRequestListener callbacks, through the
     * finally block of startSyncRequest, or all together through destroy.
     */
    private ConcurrentLinkedQueue<RemoteBusiness> mRemoteBusiness;
    protected String mInstanceId;


    public DianRemoteBusinessExt(Context context) {
        mRemoteBusiness = new ConcurrentLinkedQueue<RemoteBusiness>();
        mContext = context;
    }

    public void setRemoteBusinessRequestListener(IRemoteBusinessRequestListener listener) {
        this.mRequestListener = listener;
    }

    public void setInstanceId(String instanceId){
        this.mInstanceId = instanceId;
    }

    public void destroy() {
        if (mRemoteBusiness != null && mRemoteBusiness.size() > 0) {
            for (RemoteBusiness business : mRemoteBusiness) {
                if (business == null) {
                    continue;
                }
                business.destroy();
            }
            // Each entry is destroyed before the queue is emptied. The concurrent queue's weakly
            // consistent iterator lets this loop run while callbacks remove entries on other
            // threads.
            mRemoteBusiness.clear();
        }
        // Requests started later without an explicit listener get no callback target. Earlier
        // DianRequestListeners keep the reference they captured.
        mRequestListener = null;
    }

    public RemoteBusiness startRequest(DianApiInData inData, Class<?> response, int tag) {
        // Defaults to HTTP, GET and no request context, with the response class wrapped in a
        // DdtResponseHelper.
        return startRequest(ProtocolEnum.HTTP, MethodEnum.GET, null, inData, new DdtResponseHelper(response), tag);
    }

    public MtopResponse startSyncRequest(ProtocolEnum protocolType, MethodEnum methodType, DianApiInData inData) {
        // No listener is attached, because the result is returned directly by syncRequest.
        RemoteBusiness building = RemoteBusiness.build(mContext, inData, null, mInstanceId).protocol(protocolType)
                .reqMethod(methodType);
        if (isNeedUseWua(inData)) {
            building.useWua();
        }
        // Synchronous requests have no listener, so they leave this queue once the call returns.
        mRemoteBusiness.add(building);
        try {
            // The finally block removes the entry whether the call returns or throws.
            return building.syncRequest();
        } finally {
            mRemoteBusiness.remove(building);
        }
    }

    public RemoteBusiness startRequest(DianApiInData inData, Class<?> response, int tag, Object requestContext) {
        return startRequest(ProtocolEnum.HTTP, MethodEnum.GET, requestContext, inData, new DdtResponseHelper(response), tag);
    }

    public RemoteBusiness startRequest(DdtResponseHelper response, DianApiInData inData, int tag) {
        return startRequest(ProtocolEnum.HTTP, MethodEnum.GET, null, inData, response, tag);
    }

    public RemoteBusiness startRequest(ProtocolEnum protocolType, MethodEnum methodType, Object requestContext, DianApiInData inData, DdtResponseHelper response, int tag) {
        return startRequest(protocolType, methodType, requestContext, inData, response, tag, null);
    }

    public boolean isNeedUseWua(DianApiInData inData) {
        return inData._useWua;
    }

    /**
     * Wraps the caller's listener so that, on every outcome, the request leaves the queue and is
     * destroyed before the callback runs.
     */
    public class DianRequestListener implements IRemoteBusinessRequestListenerCompat {
        private RemoteBusiness business;
        private IRemoteBusinessRequestListener callback;

        public DianRequestListener(RemoteBusiness business, IRemoteBusinessRequestListener listener) {
            this.business = business;
            this.callback = listener;
        }

        @Override
        public void onError(RemoteBusiness business, Object context, int tag, MtopResponse response) {
            mRemoteBusiness.remove(this.business);
            this.business.destroy();
            // The callback is passed the business handed in by the framework, not this field,
            // which is now null.
            this.business = null;

            if (callback != null) {
                callback.onError(business, context, tag, response);
            }
        }

        @Override
        public void onSuccess(RemoteBusiness business, Object context, int tag, Object object) {
            mRemoteBusiness.remove(this.business);
            this.business.destroy();
            this.business = null;

            if (callback != null) {
                callback.onSuccess(business, context, tag, object);
            }
        }

        @Override
        public void onSuccessCompat(RemoteBusiness business, Object context, int tag, Object object, MtopResponse mtopResponse) {
            mRemoteBusiness.remove(this.business);
            this.business.destroy();
            this.business = null;

            if (callback != null) {
                // A caller that implements only the plain listener receives onSuccess without the
                // MtopResponse.
                if (callback instanceof IRemoteBusinessRequestListenerCompat) {
                    ((IRemoteBusinessRequestListenerCompat) callback).onSuccessCompat(business, context, tag, object, mtopResponse);
                } else {
                    this.callback.onSuccess(business, context, tag, object);
                }
            }
        }
    }

    public RemoteBusiness startRequest(ProtocolEnum protocolType, MethodEnum methodType, Object requestContext, DianApiInData inData, DdtResponseHelper response, int tag, IRemoteBusinessRequestListener listener) {
        RemoteBusiness building = RemoteBusiness.build(mContext, inData, null, mInstanceId).reqMethod(methodType).protocol(protocolType)
                .setRequestContext(requestContext);

        // An explicit listener wins. With null, the listener is mRequestListener as it stands now,
        // so a later setRemoteBusinessRequestListener does not affect this request.
        building.setRemoteBusinessRequestListener(new DianRequestListener(building,listener!=null?listener:mRequestListener));

        if (isNeedUseWua(inData)) {
            building.useWua();
        }
        // The request is queued before the hook check, so a request taken over by the mock hook is
        // still tracked and can be freed by destroy.
        mRemoteBusiness.add(building);
        // When mock is enabled and the hook returns true, the hook owns the request and
        // asyncRequest is skipped; otherwise the real call goes out with the response helper.
        if (GlobalConfig.RAP_MOCK_ENABLE && MtopHookCenter.getInstance().hookRequest(building, inData, response, tag)) {
            return building;
        }
        building.asyncRequest(tag, response);
        return building;
    }

}
