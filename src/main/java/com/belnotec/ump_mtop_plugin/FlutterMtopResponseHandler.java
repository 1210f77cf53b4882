/*
 * Reports a failed MTOP call to Dart by completing a Flutter method-channel result with a map of
 * success=false, code, message, response headers and statistics.
 */
package com.belnotec.ump_mtop_plugin;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class FlutterMtopResponseHandler implements IMtopResponseHandler {
    public final MethodChannel.Result result;

    public FlutterMtopResponseHandler(MethodChannel.Result r) {
        this.result = r;
    }

    public void onError(String code, HashMap respHeader, HashMap statExt, String msg) {
        HashMap<String, Object> ret = new HashMap<>();
        ret.put("success", false);
        ret.put("code", code);
        ret.put("msg", msg);
        ret.put("respHeader", respHeader);
        ret.put("statExt", statExt);
        // A Flutter Result throws if it is completed twice, so such a failure is printed rather
        // than passed on to the caller.
        try {
            this.result.success(ret);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
