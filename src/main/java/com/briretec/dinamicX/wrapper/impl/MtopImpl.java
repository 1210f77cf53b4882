/*
 * Maps the DX IMtop contract onto a RemoteBusiness request. startRequest creates a DXBusiness for
 * each call and attaches a listener. DXBusiness.requestData then turns the RequestData into a
 * DianApiInData and starts the request. The listener destroys the business on either outcome and
 * then reports back through IMtopCallback. A successful response is parsed from a String into a
 * fastjson JSONObject.
 */
package com.briretec.dinamicX.wrapper.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.api.mtop.IMtop;
import com.briretec.dinamicX.api.mtop.IMtopCallback;
import com.briretec.dinamicX.utils.AHDxLog;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopImpl implements IMtop {

    private static final String TAG = "MtopImpl";
    private static final int REQUEST_TYPE_DX_COMMON = 1;

    @Override
    public void startRequest(RequestData requestData, IMtopCallback mtopCallback) {
        // A request with no api name returns here without touching the callback, so the caller
        // gets neither onSuccess nor onError.
        if (requestData == null || TextUtils.isEmpty(requestData.api)) {
            return;
        }
        // Each call gets its own business object, which the listener below captures so either
        // callback can destroy exactly the instance that ran this request.
        DXBusiness mBusiness = new DXBusiness();
        mBusiness.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            @Override
            public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
                AHDxLog.d(TAG, "request onError:" + mtopResponse);
                // Destroyed before the callback runs, so the business is released even if the
                // callback throws.
                mBusiness.destroy();
                if (mtopCallback != null) {
                    mtopCallback.onError(mtopResponse.getRetMsg());
                }
            }

            @Override
            public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
                boolean delivered = false;
                try {
                    AHDxLog.d(TAG, "request onSuccess");
                    mBusiness.destroy();
                    if (!(data instanceof String)) {
                        mtopCallback.onError("data error");
                        return;
                    }
                    JSONObject dataJson = JSON.parseObject((String)data);
                    if (mtopCallback != null) {
                        delivered = true;
                        mtopCallback.onSuccess(dataJson);
                    }
                } catch (Exception e) {
                    // Parse failures are logged and then reported to the caller through onError.
                    // An exception thrown by onSuccess itself is only logged.
                    AHDxLog.e(TAG, "request onSuccess, exception:" + e.getMessage());
                    if (mtopCallback != null && !delivered) {
                        mtopCallback.onError("data error");
                    }
                }
            }
        });
        mBusiness.requestData(requestData);
    }

    public static class DXBusiness extends BaseRemoteBusiness {

        public RemoteBusiness requestData(RequestData requestData) {
            if (requestData == null || TextUtils.isEmpty(requestData.api)) {
                return null;
            }
            DianApiInData inData = new DianApiInData();
            inData.setAPI_NAME(requestData.api);
            // The version is set only when non-empty; otherwise no version is set on inData.
            if (!TextUtils.isEmpty(requestData.version)) {
                inData.setVERSION(requestData.version);
            }
            inData.setNEED_ECODE(requestData.needEcode);
            Map<String, String> map = requestData.inDatas;
            // Each inDatas entry becomes one data parameter; a null or empty map adds none.
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    inData.addDataParam(entry.getKey(), entry.getValue());
                }
            }
            AHDxLog.d(TAG, "requestData start, requestData" + requestData.toString());
            // The response type String.class matches onSuccess, which accepts only String data
            // before parsing it as JSON. REQUEST_TYPE_DX_COMMON is the fixed request type passed
            // for every DX call.
            return startRequest(inData, String.class, REQUEST_TYPE_DX_COMMON);
        }
    }

}
