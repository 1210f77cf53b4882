package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.taobao.selvodor.webview.BrowserActivity;

/**
 * "WVUICityList" bridge object: "selectCity" hands the call to the hosting BrowserActivity, which
 * answers it with the city of the next SelectCityOnlyEvent (or an error for none).
 */
public class WVUICityList extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"selectCity".equals(action)) {
            return false;
        }
        if (mContext instanceof BrowserActivity) {
            ((BrowserActivity) mContext).setCityCallback(callback);
        } else {
            callback.error("no city page");
        }
        return true;
    }
}
