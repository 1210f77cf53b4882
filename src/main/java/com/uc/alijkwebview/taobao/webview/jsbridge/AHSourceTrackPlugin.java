/*
 * Answers the JS "getSourceTrack" call with a JSON object holding the encoded global and stack
 * source-tracking strings under gSourceTrack and sourceTrack. Any other action returns false, so
 * the bridge treats it as unhandled.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.briretec.sourcetrack.AHSourceTrackHelper;

import java.util.HashMap;
import java.util.Map;

/**
 *  通过 jsbridge 获取 Native 端的来源类信息
 */

public class AHSourceTrackPlugin extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        // Also reached as SelvodorBase.getSourceTrack through the alias registered in
        // JKPluginManager.
        if ("getSourceTrack".equals(action)) {
            Map<String, Object> sourceTrack = new HashMap<>();
            sourceTrack.put("gSourceTrack", AHSourceTrackHelper.getGlobalTrackInfoEncode());
            sourceTrack.put("sourceTrack", AHSourceTrackHelper.getStackTrackInfoEncode());
            callbackContext.success(JSON.toJSONString(sourceTrack));
            return true;
        }
        return false;
    }
}
