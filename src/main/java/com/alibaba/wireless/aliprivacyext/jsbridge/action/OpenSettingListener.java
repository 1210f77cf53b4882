/*
 * Carries the result of opening settings back to the page. It keeps the originating action and the
 * page callback, and on each outcome passes an empty message to one of the action's relay methods.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge.action;

import android.content.Intent;

import com.alibaba.wireless.aliprivacy.router.listener.OnOpenSettingListener;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsAction;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;

import java.util.HashMap;
import java.util.Map;

class OpenSettingListener implements OnOpenSettingListener {
    final OpenAuthSettingsAction owner;
    final JsCallback callback;

    public OpenSettingListener(OpenAuthSettingsAction owner, JsCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onOpenFailed(Exception ex, Intent intent) {
        owner.relaySuccess(callback, JsAction.EMPTY_TEXT, null);
    }

    @Override
    public void onOpenSuccess(Intent intent) {
        // Only this outcome attaches a payload, with "action" set to "open_settings"; the other
        // outcome sends no extra fields.
        Map<String, Object> result = new HashMap<>(1);
        result.put("action", "open_settings");
        owner.relayFailure(callback, JsAction.EMPTY_TEXT, result);
    }
}
