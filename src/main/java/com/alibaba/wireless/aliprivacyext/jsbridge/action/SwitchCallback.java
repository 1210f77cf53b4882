/*
 * Holds one switch request's context (the action, page callback, start time, source and requested
 * value) until RecommendSwitchHelper reports the outcome. It then answers the page first and logs
 * the end event second, both through the action's public wrappers.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge.action;

import com.alibaba.wireless.aliprivacyext.jsbridge.JsAction;
import com.alibaba.wireless.aliprivacyext.recommend.SwitchListener;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;

class SwitchCallback implements SwitchListener {
    final SetRecommendSwitchAction owner;
    final JsCallback callback;
    final long startTime;
    final String fromSource;
    final boolean switchValue;

    public SwitchCallback(SetRecommendSwitchAction owner, JsCallback callback, long startTime, String fromSource, boolean switchValue) {
        this.owner = owner;
        this.callback = callback;
        this.startTime = startTime;
        this.fromSource = fromSource;
        this.switchValue = switchValue;
    }

    @Override
    public void onFail(String message) {
        owner.relaySuccess(callback, JsAction.EMPTY_TEXT, null);
        // Logs error code "-1" with the message passed through String.valueOf, so a null message
        // is logged as "null". The other outcome logs "0" with an empty message. The duration is
        // the current time minus startTime, in milliseconds.
        owner.bridgeSwitchEnd("-1", String.valueOf(message), System.currentTimeMillis() - startTime,
                fromSource, switchValue);
    }

    @Override
    public void onSuccess() {
        owner.relayFailure(callback, JsAction.EMPTY_TEXT, null);
        owner.bridgeSwitchEnd("0", JsAction.EMPTY_TEXT, System.currentTimeMillis() - startTime,
                fromSource, switchValue);
    }
}
