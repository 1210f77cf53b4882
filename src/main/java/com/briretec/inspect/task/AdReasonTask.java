/*
 * Boot task that defers ad work until the OAID is ready. run only logs and hands a callback to
 * PollingExecutor.waitOaidReady; that callback reports the ACTIVE event and then initializes the
 * ad SDK.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.taobao.diandian.util.AHLog;
import com.taobao.diandian.util.BytedanceAdUtil;
import com.taobao.diandian.util.OaidUtils;
import com.taobao.diandian.util.PollingExecutor;

public class AdReasonTask extends Task {
    private static final String TAG = "AdReasonTask";

    public AdReasonTask(int priority) {
        super(priority, TAG);
    }

    private void doExecute() {
        OaidUtils.doReport("ACTIVE");
        BytedanceAdUtil.initSdk();
    }

    @Override
    public void run() {
        AHLog.Logi("OaidUtils", "AdReasonTask waitOaidReady");
        PollingExecutor.waitOaidReady(() -> {
            doExecute();
        });
    }
}
