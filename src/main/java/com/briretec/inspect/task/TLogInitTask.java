/*
 * Boot step that initialises the logging system through the static initTLog, which can also be
 * called outside the task with any Application.
 */
package com.briretec.inspect.task;

import android.app.Application;
import android.text.TextUtils;

import com.briretec.boottask.Task;
import com.briretec.client.ahlog.AHLogRegister;
import com.briretec.client.uitils.AHUtils;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.AHDeviceInfoUtils;
import com.taobao.tao.log.LogLevel;
import com.taobao.tlog.adapter.TLogDiagnose;
import com.ut.device.UTDevice;

public class TLogInitTask extends Task {

    private static final String TLOG_RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgGFSPLsHyAiZ3Yf6BpygefQnxC3mtOCj37vQp82uqSj6oKyZouoiHYxV0/wgNegFZYydKn2Wm2FIlplcgy2RDXRuiF3OUXT4uXoeoWqvci6Pz9FZuAzpxIC5lFvbf3FXejTs3S6YnKHbR95MfWcTEx71kJpuiQBOFFMXe/ZELBwIDAQAB";


    public TLogInitTask(int priority) {
        super(priority, "TLogInitTask");
    }

    /**
     * utdid, version name and process name must all be non-empty. If any one is empty, the method
     * returns before both the log register init and TLogDiagnose.init.
     */
    public static void initTLog(Application appcontext) {
        String utdid = UTDevice.getUtdid(GlobalConfig.getApplication());
        String versionName = AHDeviceInfoUtils.getVersionName();

        String processName = AHUtils.getProcessName(appcontext.getApplicationContext());
        if (TextUtils.isEmpty(utdid)) {
            return;
        }
        if (TextUtils.isEmpty(versionName)) {
            return;
        }
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        try {
            // Dev builds log at level D and other builds at level I. TLOG_RSA_KEY and the app key
            // are passed as arguments. An exception here is printed, and TLogDiagnose.init still
            // runs.
            AHLogRegister.getInstance()
                    .init(appcontext, GlobalConfig.isDev() ? LogLevel.D : LogLevel.I, utdid, processName, TLOG_RSA_KEY, GlobalConfig.getAppKey(), versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TLogDiagnose.init();
    }

    @Override
    public void run() {
        initTLog(getApplication());
    }
}
