/*
 * Handles "setRecommendSwitch". It reads "switch" and "fromSource" from the params, logs a start
 * event, and passes the new value to RecommendSwitchHelper together with a SwitchCallback. handle
 * returns true at once; the outcome arrives through SwitchCallback, which answers the page and
 * logs an end event with the elapsed time. The public relay and bridge methods let that callback,
 * a separate class, reach the inherited result helpers and the private end tracker.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge.action;

import android.content.Context;

import com.alibaba.wireless.aliprivacyext.CommonUtils;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsActionName;
import com.alibaba.wireless.aliprivacyext.recommend.RecommendSwitchHelper;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;
import com.alibaba.wireless.aliprivacyext.track.EasyTrack;
import com.alibaba.wireless.aliprivacyext.track.model.TrackLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@JsActionName(name = "setRecommendSwitch")
public class SetRecommendSwitchAction extends JsAction {
    private void trackSwitchStart(String fromSource, boolean switchValue) {
        Map<String, Object> trackArg = new HashMap<>();
        trackArg.put("fromSource", fromSource);
        trackArg.put("switch", switchValue);

        String trackArgStr = CommonUtils.toJson(trackArg);
        TrackLog trackEnt = TrackLog.createLog("modifyRecommendSwitchStart", null, trackArgStr, null);
        EasyTrack.track(trackEnt);
    }

    /**
     * The end event puts the error code and message in the result JSON and sets the duration as
     * the log's rt. Here switchValue is turned into a string, while the start event puts the raw
     * boolean into its map.
     */
    private void trackSwitchEnd(String errorCode, String errorMsg, long processTime, String fromSource, boolean switchValue) {
        Map<String, String> trackError = new HashMap<>();
        trackError.put("errorCode", errorCode);
        trackError.put("errorMsg", errorMsg);

        Map<String, String> trackArg = new HashMap<>();
        trackArg.put("fromSource", fromSource);
        trackArg.put("switch", String.valueOf(switchValue));

        String trackArgStr = CommonUtils.toJson(trackArg);
        String trackErrorStr = CommonUtils.toJson(trackError);
        TrackLog trackEnt = TrackLog.createLog("modifyRecommendSwitchEnd", null, trackArgStr, trackErrorStr);
        trackEnt.setRt(processTime);
        EasyTrack.track(trackEnt);
    }

    public void relaySuccess(JsCallback callback, String message, Map params) {
        callSuccess(callback, message, params);
    }

    public void relayFailure(JsCallback callback, String message, Map params) {
        callFailure(callback, message, params);
    }

    public void bridgeSwitchEnd(String errorCode, String errorMsg, long processTime, String fromSource, boolean switchValue) {
        trackSwitchEnd(errorCode, errorMsg, processTime, fromSource, switchValue);
    }

    @Override
    public boolean handle(Context context, String action, String params, JsCallback callback) {
        // Taken before parsing, so the reported duration covers parsing, the start event and the
        // helper call.
        long start = System.currentTimeMillis();
        JSONObject jsParams = CommonUtils.parseJson(params);
        // optBoolean gives false when "switch" is missing or not boolean-like, so a malformed
        // request asks for the switch to be off.
        boolean switchValue = jsParams.optBoolean("switch");
        String fromSource = jsParams.optString("fromSource");
        trackSwitchStart(fromSource, switchValue);
        SwitchCallback switchCallback = new SwitchCallback(this, callback, start, fromSource, switchValue);
        RecommendSwitchHelper.setRecommendEnabled(switchValue, true, switchCallback);
        return true;
    }
}
