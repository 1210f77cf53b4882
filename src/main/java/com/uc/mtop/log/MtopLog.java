package com.uc.mtop.log;

import com.taobao.diandian.util.AHLog;

import mtopsdk.common.log.LogAdapter;
import mtopsdk.common.util.TBSdkLog;

/**
 * Forwards mtopsdk log calls to AHLog.
 */
public class MtopLog implements LogAdapter {
    @Override
    public String getLogLevel() {
        // Always reports debug level, whatever level AHLog itself is set to.
        String str = TBSdkLog.LogEnable.DebugEnable.name();
        return str;
    }

    @Override
    public void printLog(int i, String str, String str2, Throwable th) {
        // Codes not listed log nothing. Only error and warn pass the throwable on.
        switch (i) {
            case 16:
                AHLog.Loge(str, str2, th);
                return;
            case 8:
                AHLog.Logw(str, str2, th);
                return;
            case 4:
                AHLog.Logi(str, str2);
                return;
            case 2:
                AHLog.Logd(str, str2);
                return;
            case 1:
                AHLog.Logv(str, str2);
                return;
        }
    }

    @Override
    public void traceLog(String str, String str2) {
        AHLog.Logi("mtopsdk.TBSdkLog", "clientTraceId:" + str + ";serverTraceId:" + str2);
    }
}
