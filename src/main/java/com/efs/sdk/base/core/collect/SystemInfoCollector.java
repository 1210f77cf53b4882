/*
 * Captures the OS release, API level, default locale language and default time zone once at
 * construction. fillLog writes them, with a fixed "android" framework tag, into each log it is
 * given. Later changes to the locale or time zone are not reflected, because the values are never
 * refreshed.
 */
package com.efs.sdk.base.core.collect;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.efs.sdk.base.cache.InfoProvider;
import com.efs.sdk.base.protocol.AbsLog;

import java.util.Locale;
import java.util.TimeZone;

public final class SystemInfoCollector implements InfoProvider {
    public final String language;
    public final String release;
    public final int sdkVersion;

    public final String timeZoneId;

    public SystemInfoCollector() {
        this.release = Build.VERSION.getRELEASE();
        this.sdkVersion = android.os.Build.VERSION.SDK_INT;
        this.language = Locale.getDefault().getLanguage();
        this.timeZoneId = TimeZone.getDefault().getID();
    }

    @Override
    public final void fillLog(AbsLog absLog) {
        absLog.insertInfo("fr", "android");
        absLog.insertInfo("rom", this.release);
        absLog.insertInfo("sdk", this.sdkVersion);
        absLog.insertInfo("lang", this.language);
        absLog.insertInfo("tzone", this.timeZoneId);
    }
}
