/*
 * Answers both "getRecommendSwitch" and "queryRecommendSwitch" with the recommendation switch
 * state for the "fromSource" that the page supplies. The state is returned as a boolean under
 * "switch".
 */
package com.alibaba.wireless.aliprivacyext.jsbridge.action;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.aliprivacyext.CommonUtils;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsAction;
import com.alibaba.wireless.aliprivacyext.jsbridge.JsActionName;
import com.alibaba.wireless.aliprivacyext.recommend.RecommendSwitchHelper;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;
import com.alibaba.wireless.aliprivacyext.track.model.TrackLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@JsActionName(name = {"getRecommendSwitch", "queryRecommendSwitch"})
public class RecommendSwitchQueryAction extends JsAction {
    private void trackRecommendQuery(String fromSource, String status) {
        Map<String, String> trackArg = new HashMap<>();
        trackArg.put("fromSource", fromSource);
        Map<String, String> trackRes = new HashMap<>();
        trackRes.put("status", status);

        String trackArgStr = CommonUtils.toJson(trackArg);
        String trackResStr = CommonUtils.toJson(trackRes);
        TrackLog.createLog("getRecommendSwitch", null, trackArgStr, trackResStr);
    }

    @Override
    public boolean handle(Context context, String action, String params, JsCallback callback) {
        JSONObject paramObj = CommonUtils.parseJson(params);
        String fromSource = paramObj.optString("fromSource");
        // Only the query name requires a source. The get name goes ahead with an empty fromSource,
        // because optString returns an empty string for a missing key.
        if (TextUtils.isEmpty(fromSource) && "queryRecommendSwitch".equals(action)) {
            // 必须要有 fromSource
            callSuccess(callback, EMPTY_TEXT, null);
            return true;
        }

        // The state is read synchronously here, so the callback fires before handle returns.
        boolean switched = RecommendSwitchHelper.isRecommendEnabled(fromSource);
        Map<String, Object> result = new HashMap<>();
        result.put("switch", switched);
        callFailure(callback, EMPTY_TEXT, result);

        trackRecommendQuery(fromSource, String.valueOf(switched));
        return true;
    }
}
