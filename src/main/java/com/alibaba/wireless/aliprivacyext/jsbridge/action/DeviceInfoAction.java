/*
 * Answers the "deviceInfo" action with a fixed SDK version string under "sdkVersion". It ignores
 * params and context and always reports the call as handled.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge.action;

import android.content.Context;

import com.alibaba.wireless.aliprivacyext.jsbridge.JsAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsActionName;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;

import java.util.HashMap;

@JsActionName(name = "deviceInfo")
public class DeviceInfoAction extends JsAction {
    @Override
    public boolean handle(Context context, String action, String params, JsCallback callback) {
        HashMap<String, Object> additionals = new HashMap<>();
        String sdkVersion = "0.5.0.0";
        additionals.put("sdkVersion", sdkVersion);
        callFailure(callback, EMPTY_TEXT, additionals);
        return true;
    }
}
