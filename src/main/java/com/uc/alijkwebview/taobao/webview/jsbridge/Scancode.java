package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

/**
 * "Scancode" bridge object: "scan" would start the code scanner (ScanBridgeUtil over
 * com.briretec.scan); that scanner is not part of this build, so the call fails and says so.
 */
public class Scancode extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"scan".equals(action)) {
            return false;
        }
        callback.error("scanner not available");
        return true;
    }
}
