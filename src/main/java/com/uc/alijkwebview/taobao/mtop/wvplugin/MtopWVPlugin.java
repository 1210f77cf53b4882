/*
 * Bridges a page's gateway request to MtopBusiness. execute routes "send" to send, which reads the
 * page's request through FrontEndParams, builds an MtopRequest and starts it asynchronously. The
 * registered listener answers the same WVCallBackContext with whichever outcome arrives. Success
 * and error answers share one shape built by answer, so the page reads ret and data the same way
 * in both cases.
 */
package com.uc.alijkwebview.taobao.mtop.wvplugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;
import com.uc.mtop.MtopHelper;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * "MtopWVPlugin" bridge object: "send" makes the gateway request the page describes
 * ({"api","v","param"}) and answers with {"ret":[...],"data":{...}} from the server.
 */
public class MtopWVPlugin extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if (!"send".equals(action)) {
            return false;
        }
        send(callback, params);
        return true;
    }

    /** The "send" action; the app's plugin (AhAicMtopWVPlugin) overrides it to add its headers. */
    public void send(final WVCallBackContext callback, String params) {
        final FrontEndParams frontEnd = new FrontEndParams(params);
        // The request JSON comes from frontEnd.jsParam, not from params directly. pageUrl is taken
        // from the web view, or left null when none is attached.
        frontEnd.pageUrl = mWebView == null ? null : mWebView.getUrl();
        JSONObject js = JSON.parseObject(frontEnd.jsParam);
        if (js == null || js.getString("api") == null) {
            callback.error("HY_PARAM_ERR");
            return;
        }
        MtopRequest request = new MtopRequest();
        request.setApiName(js.getString("api"));
        // The version defaults to "1.0" when the page gives none.
        request.setVersion(js.getString("v") == null ? "1.0" : js.getString("v"));
        // The payload may come under "param" or, failing that, "data". A string is sent as is, any
        // other JSON value is serialized, and no payload at all becomes "{}". For example,
        // {"param":{"id":1}} sends {"id":1}.
        Object data = js.get("param") != null ? js.get("param") : js.get("data");
        request.setData(data == null ? "{}" : (data instanceof String ? (String) data : JSON.toJSONString(data)));
        MtopBusiness.build(MtopHelper.getInnerInstance(), request, MtopHelper.getTTID())
                .registerListener(new IRemoteBaseListener() {
                    @Override
                    public void onSuccess(int requestType, MtopResponse response, BaseOutDo out, Object context) {
                        callback.success(answer(response).toJSONString());
                    }

                    @Override
                    public void onError(int requestType, MtopResponse response, Object context) {
                        callback.error(answer(response).toJSONString());
                    }

                    @Override
                    public void onSystemError(int requestType, MtopResponse response, Object context) {
                        // System errors are answered exactly like business errors, so the page
                        // sees one error shape.
                        onError(requestType, response, context);
                    }
                }).startRequest();
    }

    private static JSONObject answer(MtopResponse response) {
        JSONObject result = new JSONObject();
        // A null response yields an empty object {}.
        if (response != null) {
            // ret is a one-element array of "code::message". For example, code SUCCESS with
            // message ok gives ["SUCCESS::ok"].
            result.put("ret", new String[]{response.getRetCode() + "::" + response.getRetMsg()});
            if (response.getDataJsonObject() != null) {
                // The data object is rebuilt from its text, so it becomes a fastjson object that
                // nests inside result.
                result.put("data", JSON.parseObject(response.getDataJsonObject().toString()));
            }
        }
        return result;
    }
}
