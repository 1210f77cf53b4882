// Stand-in for the Motu crash reporter's settings (outside crash-report service).
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {
    public boolean enableDebug;
    public boolean enableDeduplication = true;

    public void setEnableDebug(boolean v) {
        enableDebug = v;
    }

    /**
     * These settings are dropped here, so no log dump or ANR catching happens, unlike the Motu
     * reporter.
     */
    public void setEnableDumpSysLog(boolean v) {
    }

    public void setEnableDumpRadioLog(boolean v) {
    }

    public void setEnableDumpEventsLog(boolean v) {
    }

    public void setEnableCatchANRException(boolean v) {
    }

    public void setEnableANRMainThreadOnly(boolean v) {
    }

    public void setEnableDumpAllThread(boolean v) {
    }
}
