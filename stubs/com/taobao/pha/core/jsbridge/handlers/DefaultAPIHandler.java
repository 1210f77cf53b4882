// Stand-in for the PHA container SDK (outside code, a host): the SDK's built-in page APIs. This plain container has none, so each call is refused with its name.
package com.taobao.pha.core.jsbridge.handlers;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.pha.core.controller.AppController;
import com.taobao.pha.core.jsbridge.IBridgeAPIHandler;
import com.taobao.pha.core.jsbridge.JSBridgeContext;

public class DefaultAPIHandler implements IBridgeAPIHandler {
    @Override
    public void executeHandler(@NonNull AppController controller, JSBridgeContext.IJSBridgeTarget target,
                               @NonNull String ns, @NonNull String method, @NonNull JSONObject data,
                               @NonNull IDataCallback<JSONObject, String> callback) {
        callback.onFail("API not supported: " + ns + "." + method);
    }
}
