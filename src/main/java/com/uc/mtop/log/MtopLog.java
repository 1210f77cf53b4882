/*
 * Routes the mtop SDK's logging into AHLog: it reports a fixed debug log level, maps numeric
 * levels to AHLog calls, and writes trace ID pairs as one info line.
 */
package com.uc.mtop.log;

import com.taobao.diandian.util.AHLog;

import mtopsdk.common.log.LogAdapter;
import mtopsdk.common.util.TBSdkLog;

public class MtopLog implements LogAdapter {
    @Override
    public String getLogLevel() {
        return TBSdkLog.LogEnable.DebugEnable.name();
    }

    @Override
    public void printLog(int level, String tag, String msg, Throwable tr) {
        // Only 16, 8, 4, 2 and 1 are handled, and any other level is silently dropped; the
        // throwable is passed on only for 16 and 8.
        switch (level) {
            case 16:
                AHLog.Loge(tag, msg, tr);
                return;
            case 8:
                AHLog.Logw(tag, msg, tr);
                return;
            case 4:
                AHLog.Logi(tag, msg);
                return;
            case 2:
                AHLog.Logd(tag, msg);
                return;
            case 1:
                AHLog.Logv(tag, msg);
                return;
        }
    }

    @Override
    public void traceLog(String clientTraceId, String serverTraceId) {
        AHLog.Logi("mtopsdk.TBSdkLog", "clientTraceId:" + clientTraceId + ";serverTraceId:" + serverTraceId);
    }
}
