/*
 * Forwards push log messages to AHLog under the tag AhPushSdk, but only after
 * setIsPrintPushLog(true); until then every call returns without logging.
 */
package com.briretec.client;

import com.taobao.accs.utl.ALog;
import com.taobao.diandian.util.AHLog;

public class AHPushLog {
    private static final String TAG = "AhPushSdk";

    //外部可以通过这个变量来控制日志是否输出和打印Tlog
    private static boolean isPrintPushLog = false;
    public static void d(String log) {
        if(!isPrintPushLog) return;
        AHLog.Logd(TAG, log);
    }
    public static void i(String log) {
        if(!isPrintPushLog) return;
        AHLog.Logi(TAG, log);
    }
    public static void v(String log) {
        if(!isPrintPushLog) return;
        AHLog.Logv(TAG, log);
    }
    public static void e(String log) {
        if(!isPrintPushLog) return;
        AHLog.Loge(TAG, log);
    }

    /**
     * Task-tagged variants join the task name to the base tag, so task "init" logs under
     * "AhPushSdk-init".
     */
    public static void d(String task, String log) {
        if(!isPrintPushLog) return;
        AHLog.Logd(TAG + "-" + task, log);
    }
    public static void i(String task, String log) {
        if(!isPrintPushLog) return;
        AHLog.Logi(TAG + "-" + task, log);
    }
    public static void v(String task, String log) {
        if(!isPrintPushLog) return;
        AHLog.Logv(TAG + "-" + task, log);
    }
    public static void e(String task, String log) {
        if(!isPrintPushLog) return;
        AHLog.Loge(TAG + "-" + task, log);
    }

    //需要打开ACCS和anet的TLog
    public static void setIsPrintPushLog(boolean printTLog) {
        // The same flag also sets the TLog switches of the ACCS ALog and the anet ALog, so all
        // three follow one call.
        isPrintPushLog = printTLog;
        ALog.isUseTlog = printTLog;
        anet.channel.util.ALog.setUseTlog(printTLog);
    }
}
