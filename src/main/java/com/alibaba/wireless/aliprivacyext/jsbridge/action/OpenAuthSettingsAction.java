/*
 * Handles "openAuthSettings" by asking AliPrivacy to open the permission settings and returns true
 * at once. The page gets its answer later, from an OpenSettingListener that holds this action and
 * the callback.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge.action;

import android.content.Context;

import com.alibaba.wireless.aliprivacyext.AliPrivacy;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsActionName;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;

import java.util.Map;

@JsActionName(name = "openAuthSettings")
public class OpenAuthSettingsAction extends JsAction {
    /**
     * Public wrappers that let OpenSettingListener, a separate class, reach the inherited result
     * helpers.
     */
    public void relayFailure(JsCallback callback, String message, Map params) {
        callFailure(callback, message, params);
    }

    public void relaySuccess(JsCallback callback, String message, Map params) {
        callSuccess(callback, message, params);
    }

    @Override
    public boolean handle(Context context, String action, String params, JsCallback callback) {
        AliPrivacy.getInstance().openAuthSettings(context, new OpenSettingListener(this, callback));
        return true;
    }
}
