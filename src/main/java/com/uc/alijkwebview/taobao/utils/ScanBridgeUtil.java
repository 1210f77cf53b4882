/*
 * Starts a barcode scan and turns the scanner's outcome into a JSON object for the caller. The
 * bridge type picks the success keys, so each caller gets the field names it reads; errors and
 * empty results both go to failure with errorReason and errorMessage.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.scan.BarcodeScanCallback;
import com.briretec.scan.BarcodeScanner;
import com.briretec.scan.ScanConfig;
import com.alipay.mobile.mascanengine.MaScanResult;

public class ScanBridgeUtil {
    public static void startScan(final BridgeType bridgeType, final String pageClassName, final Context activity, final ScanBridgeCallback callback) {
        // A null context ends the call silently, so the callback is never invoked.
        if (activity == null) {
            return;
        }
        ScanConfig scanConfig = new ScanConfig.ConfigBuilder().setPageClassName(pageClassName).build();
        BarcodeScanner.getInstance().startScan(activity, scanConfig, new BarcodeScanCallback() {
            @Override
            public void fail(int errorCode, String errMsg) {
                // The scanner's error code and message are passed on as errorReason and
                // errorMessage.
                JSONObject errorMap = JSON.parseObject("{}");
                errorMap.put("errorReason", errorCode);
                errorMap.put("errorMessage", errMsg);
                if (callback != null) {
                    callback.failure(errorMap);
                }
            }

            @Override
            public void scanResult(MaScanResult maScanResult) {

                // A result with empty text is reported as failure with errorReason 0 and "result
                // empty".
                if (callback != null && !TextUtils.isEmpty(maScanResult.text)) {
                    // JS gets type and code, TINYAPP gets the text under both codeContent and
                    // code, and every other type gets type and content.
                    switch (bridgeType) {
                        case JS:
                            JSONObject successMap0 = JSON.parseObject("{}");
                            successMap0.put("type", maScanResult.type);
                            successMap0.put("code", maScanResult.text);
                            callback.success(successMap0);
                            break;

                        case TINYAPP:
                            JSONObject successMap1 = JSON.parseObject("{}");
                            successMap1.put("codeContent", maScanResult.text);
                            successMap1.put("code", maScanResult.text);
                            callback.success(successMap1);
                            break;

                        default:
                            JSONObject successMap = JSON.parseObject("{}");
                            successMap.put("type", maScanResult.type);
                            successMap.put("content", maScanResult.text);
                            callback.success(successMap);
                            break;
                    }
                } else if (callback != null) {
                    JSONObject failMap = JSON.parseObject("{}");
                    failMap.put("errorReason", 0);
                    failMap.put("errorMessage", "result empty");
                    callback.failure(failMap);
                }
            }
        });
    }

    public interface ScanBridgeCallback {
        /**
         * 扫码成功
         */
        void success(JSONObject data);

        /**
         * 扫码失败
         */
        void failure(JSONObject data);
    }

    public enum BridgeType {
        /**
         * 用于JSBridge扫码
         */
        JS,

        /**
         *  用于小程序扫码
         */
        TINYAPP,

        /**
         * 其他，目前为用于原生扫码
         */
        NATIVE,
    }
}
