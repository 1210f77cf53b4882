/*
 * Receives MTOP request callbacks and turns each outcome into one map that is sent to Dart on the
 * main thread. Success builds its map directly on the handler's result field, while error and
 * system error both go through FlutterMtopResponseHandler.onError with the response's return code
 * and message. Every path adds the flattened header fields and the statistics from extract, and
 * each casts the handler, so the constructor argument must be a FlutterMtopResponseHandler.
 */
package com.belnotec.ump_mtop_plugin;

import android.os.Handler;
import android.os.Looper;

import com.taobao.tao.remotebusiness.IRemoteBaseListener;

import java.util.HashMap;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopStatistics;

import org.json.JSONObject;

public final class MtopListener implements IRemoteBaseListener {
    public final IMtopResponseHandler handler;
    public final Handler mainHandler;

    public MtopListener(IMtopResponseHandler h) {
        // The request callbacks may arrive on a worker thread, and Flutter replies belong on the
        // platform thread, so every reply is posted through this main-looper handler.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handler = h;
    }

    @Override
    public void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object o) {
        String api = mtopResponse.getApi();
        String v = mtopResponse.getV();
        JSONObject data = mtopResponse.getDataJsonObject();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> respHeader = new HashMap<>();
                if (mtopResponse.getHeaderFields() != null) {
                    // The whole header map is flattened with toString under the single key
                    // respHeader, so Dart gets one string rather than separate headers; with no
                    // headers the map stays empty.
                    respHeader.put("respHeader", mtopResponse.getHeaderFields().toString());
                }
                FlutterMtopResponseHandler responseHandler = (FlutterMtopResponseHandler) MtopListener.this.handler;
                HashMap statExt = MtopListener.this.extract(mtopResponse);
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("success", true);
                // Success always reports code "0" and an empty message, using the same keys as the
                // error map so Dart can read both shapes alike.
                ret.put("code", "0");
                ret.put("msg", "");
                // The body is sent as JSON text; when the response has no JSON data, the data key
                // is left out rather than set to null.
                if (data != null) {
                    ret.put("data", data.toString());
                }
                ret.put("respHeader", respHeader);
                ret.put("statExt", statExt);
                try {
                    responseHandler.result.success(ret);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onError(int i, MtopResponse mtopResponse, Object o) {
        String api = mtopResponse.getApi();
        String v = mtopResponse.getV();
        String errorCode = mtopResponse.getRetCode();
        String errorMsg = mtopResponse.getRetMsg();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> respHeader = new HashMap<>();
                if (mtopResponse.getHeaderFields() != null) {
                    respHeader.put("respHeader", mtopResponse.getHeaderFields().toString());
                }
                ((FlutterMtopResponseHandler) handler).onError(errorCode, respHeader, extract(mtopResponse), errorMsg);
            }
        });
    }

    @Override
    public void onSystemError(int i, MtopResponse mtopResponse, Object o) {
        String api = mtopResponse.getApi();
        String v = mtopResponse.getV();
        String errorCode = mtopResponse.getRetCode();
        String errorMsg = mtopResponse.getRetMsg();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> respHeader = new HashMap<>();
                if (mtopResponse.getHeaderFields() != null) {
                    respHeader.put("respHeader", mtopResponse.getHeaderFields().toString());
                }
                ((FlutterMtopResponseHandler) handler).onError(errorCode, respHeader, extract(mtopResponse), errorMsg);
            }
        });
    }

    /**
     * Returns up to four entries (statusCode, url, totalTime, eagleEyeTraceId), or an empty map
     * when the response has no statistics object.
     */
    private HashMap extract(MtopResponse mtopResponse) {
        HashMap memo = new HashMap(4);
        MtopStatistics mtopStat = mtopResponse.getMtopStat();
        if (mtopStat != null) {
            memo.put("statusCode", mtopStat.statusCode);
            memo.put("url", mtopStat.url);
            memo.put("totalTime", mtopStat.totalTime);
            memo.put("eagleEyeTraceId", mtopStat.eagleEyeTraceId);
        }
        return memo;
    }
}
