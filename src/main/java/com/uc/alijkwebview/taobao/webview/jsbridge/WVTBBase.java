package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

/**
 * "TBBase" bridge object: "getAppInfo" answers the app's name tag, version and ttid as WindVane
 * was set up with them.
 */
public class WVTBBase extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"getAppInfo".equals(action)) {
            return false;
        }
        WVResult result = new WVResult();
        result.addData("appName", GlobalConfig.getInstance().getAppTag());
        result.addData("appVersion", GlobalConfig.getInstance().getAppVersion());
        result.addData("ttid", GlobalConfig.getInstance().getTtid());
        callback.success(result);
        return true;
    }
}
