package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSONObject;
import com.briretec.scan.ScanRealPageType;
import com.uc.alijkwebview.taobao.utils.ScanBridgeUtil;

/**
 * "Scancode" bridge object: "scan" starts the code scanner (ScanBridgeUtil over com.briretec.scan) and
 * answers the page with the scanned code, or with the scanner's failure.
 */
public class Scancode extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if (!"scan".equals(action)) {
            return false;
        }
        ScanBridgeUtil.startScan(ScanBridgeUtil.BridgeType.JS, ScanRealPageType.DEF_AC, mContext, new ScanBridgeUtil.ScanBridgeCallback() {
            @Override
            public void success(JSONObject data) {
                callback.success(data.toJSONString());
            }

            @Override
            public void failure(JSONObject data) {
                callback.error(data.toJSONString());
            }
        });
        return true;
    }
}
