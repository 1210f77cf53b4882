/*
 * Maps a page's tracking event onto UTStatHelper.customAdver. eventId is required and must read as
 * an integer. The optional "args" object is flattened into a string map, and the page name and
 * three positional arguments pass through as given, or null when absent.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.base.usertrack.UTStatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * "TBUserTrackHelper" bridge object: "toUT" sends the page's statistics event
 * {"eventId","pageName","arg1","arg2","arg3","args":{...}} through UTStatHelper.
 */
public class TBUserTrackHelper extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"toUT".equals(action)) {
            return false;
        }
        JSONObject event = JSON.parseObject(params);
        Integer eventId = event == null ? null : event.getInteger("eventId");
        // Only a missing or unparsed eventId is rejected. Every other field may be absent and is
        // passed on as null.
        if (eventId == null) {
            callback.error("HY_PARAM_ERR");
            return true;
        }
        Map<String, String> args = new HashMap<>();
        JSONObject extra = event.getJSONObject("args");
        if (extra != null) {
            for (String key : extra.keySet()) {
                // Each value is converted to its string form, so numbers and nested objects arrive
                // as text; for example, {"n":5} gives n mapped to "5".
                args.put(key, extra.getString(key));
            }
        }
        UTStatHelper.getInstance().customAdver(event.getString("pageName"), eventId, event.getString("arg1"),
                event.getString("arg2"), event.getString("arg3"), args);
        callback.success();
        return true;
    }
}
