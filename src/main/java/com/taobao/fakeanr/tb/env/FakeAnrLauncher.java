/*
 * At startup, installs the config listener, then registers the monitor only when the sample marker
 * entry exists.
 */
package com.taobao.fakeanr.tb.env;

import android.app.Application;

import com.taobao.fakeanr.monitor.FakeAnrMonitor;
import com.taobao.fakeanr.utils.ANRUtils;

public class FakeAnrLauncher {
    public static void init(Application application) {
        FakeAnrOrangeLauncher.init(application);
        if (ANRUtils.MonitorUtils.needReportMonitor(application)) {
            FakeAnrMonitor.doRegister();
        }
    }
}
