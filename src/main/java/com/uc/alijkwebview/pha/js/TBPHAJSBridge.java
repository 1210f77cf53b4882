/*
 * Splits an action at its last dot into a namespace and a method, finds the PHA app controller of
 * the calling web view, and passes both with the parsed params to the SDK's JS API handler. The
 * handler's callback answers the page later, by success or error.
 */
package com.uc.alijkwebview.pha.js;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.pha.core.PHASDK;
import com.taobao.pha.core.controller.AppController;
import com.taobao.pha.core.jsbridge.IBridgeAPIHandler;
import com.taobao.pha.webview.TBWebView;

/**
 * The page side of a PHA app: an action "namespace.method" with its JSON params goes to the PHA API handler
 * of the app whose page called, and its result answers the page.
 */
public class TBPHAJSBridge extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        // For "a.b.c" the namespace is "a.b" and the method "c"; a dot first or last, or none,
        // returns false so the bridge treats the action as unhandled.
        int dot = action == null ? -1 : action.lastIndexOf('.');
        if (dot <= 0 || dot == action.length() - 1) {
            return false;
        }
        AppController controller = mWebView instanceof TBWebView ? ((TBWebView) mWebView).getAppController() : null;
        if (!PHASDK.isInitialized() || controller == null) {
            callback.error("no PHA app in this page");
            // Already answered with an error, so the action counts as handled.
            return true;
        }
        // Empty params become an empty object so the handler always receives one.
        JSONObject data = TextUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params);
        PHASDK.adapter().getJSAPIHandler().executeHandler(controller, (TBWebView) mWebView,
                action.substring(0, dot), action.substring(dot + 1), data,
                new IBridgeAPIHandler.IDataCallback<JSONObject, String>() {
                    @Override
                    public void onSuccess(JSONObject responseData) {
                        // A null result still succeeds, with no data.
                        callback.success(responseData == null ? null : responseData.toJSONString());
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        callback.error(errorMessage);
                    }
                });
        return true;
    }
}
