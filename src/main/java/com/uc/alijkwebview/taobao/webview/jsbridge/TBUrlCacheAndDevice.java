/*
 * Answers two page requests from one plugin. getDeviceInfo gathers the UTDevice id, the build
 * model and release string, and the current display size into a WVResult. clearCache clears the
 * web view's cache. Any other action returns false, so the bridge treats it as not handled.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.os.Build;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.util.DisplayMetrics;

import com.ut.device.UTDevice;

/**
 * "TBDeviceInfo" / "TBURLCache" bridge object: "getDeviceInfo" answers the device id, model,
 * system version and screen size; "clearCache" empties the web view's cache.
 */
public class TBUrlCacheAndDevice extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if ("getDeviceInfo".equals(action)) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            WVResult result = new WVResult();
            result.addData("deviceId", UTDevice.getUtdid(mContext));
            result.addData("model", Build.MODEL);
            result.addData("osVersion", Build.VERSION.RELEASE);
            // Width and height are raw pixels from the current display metrics, not
            // density-independent units.
            result.addData("screenWidth", metrics.widthPixels);
            result.addData("screenHeight", metrics.heightPixels);
            callback.success(result);
            return true;
        }
        if ("clearCache".equals(action)) {
            // Only a UC web view is cleared, and clearCache(true) also drops its disk files. With
            // any other web view, or none, the call still reports success without clearing
            // anything.
            if (mWebView instanceof com.uc.webview.export.WebView) {
                ((com.uc.webview.export.WebView) mWebView).clearCache(true);
            }
            callback.success();
            return true;
        }
        return false;
    }
}
