/*
 * Gathers app or device facts once at construction and writes them into logs, in one of two modes
 * chosen by kind. Kind 1 records the device brand, a normalized model name, the raw model and the
 * screen size. Any other kind records process id and name, package, version name and code, and
 * makes sure a persistent device id exists in DeviceIdUtil.cachedId and AppContext. The same
 * fields hold different facts in each mode. fillLog writes the app fields for kind 0 and the
 * device fields for any other kind.
 */
package com.efs.sdk.base.core.collect;

import _COROUTINE._BOUNDARY;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.efs.sdk.base.core.config.AppContext;
import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.logging.ResponseDispatcher;
import com.efs.sdk.base.core.util.DeviceIdUtil;
import com.efs.sdk.base.core.util.IoUtils2;
import com.efs.sdk.base.cache.InfoProvider;
import com.efs.sdk.base.protocol.AbsLog;

import java.io.File;

import me.ele.uetool.UETool;

public final class DeviceInfoCollector implements InfoProvider {
    public final Context context;

    /**
     * In kind 1 this holds the normalized model name, not a package name.
     */
    public final String packageName;
    /**
     * In kind 1 this holds the raw model string, or null if the platform gives none.
     */
    public final String versionName;
    /**
     * In kind 1 this holds the screen height in pixels; otherwise it is -1 when the package lookup
     * fails.
     */
    public final int versionCode;
    /**
     * In kind 1 this holds the screen width in pixels.
     */
    public final int pid;

    /**
     * In kind 1 this holds the lower-cased device brand.
     */
    public final String processName;

    /**
     * Selects the mode; the constructor treats 1 as device mode and fillLog treats 0 as app mode.
     */
    public final int kind;

    public DeviceInfoCollector(Application application, int kind) throws PackageManager.NameNotFoundException {
        this.kind = kind;
        Context appContext = application;
        if (kind != 1) {
            this.context = appContext;
            this.pid = android.os.Process.myPid();
            this.processName = UETool.a(this.pid);

            this.packageName = appContext.getPackageName();
            this.versionName = _BOUNDARY.getAppVersionName(application);
            // The version code stays -1 when the package lookup throws, so construction goes on
            // without it.
            int packageVersionCode = -1;
            try {
                packageVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
            } catch (Throwable th) {
                Logger2.error("WPK.Pkg", "get version name error", th);
            }
            this.versionCode = packageVersionCode;

            // Load the stored id from the "efsid" file once, or create a new one
            if (TextUtils.isEmpty(DeviceIdUtil.cachedId)) {
                // Double-checked: the outer test skips the lock once an id is cached, and the
                // inner test stops a thread that waited on the lock from replacing an id another
                // thread just set.
                synchronized (DeviceIdUtil.class) {
                    if (TextUtils.isEmpty(DeviceIdUtil.cachedId)) {
                        String savedId;
                        try {
                            File dir = _BOUNDARY.a(appContext);
                            File idFile = new File(dir, "efsid");
                            if (idFile.exists()) {
                                savedId = IoUtils2.readFile(idFile);
                            } else {
                                savedId = null;
                            }
                        } catch (Exception e) {
                            Logger2.error("WPK.UD", e);
                            savedId = null;
                        }
                        // A missing file, an empty file or a read error all lead to a freshly
                        // created id.
                        DeviceIdUtil.cachedId = savedId;
                        if (TextUtils.isEmpty(savedId)) {
                            DeviceIdUtil.cachedId = DeviceIdUtil.createId(appContext);
                        }
                    }
                }
            }
            AppContext.deviceId = DeviceIdUtil.cachedId;
            // The device id is used as the user id only when none has been set.
            if (TextUtils.isEmpty(AppContext.appInfo.mUid)) {
                AppContext.appInfo.mUid = AppContext.deviceId;
            }
            return;
        }
        this.context = appContext;
        // Only the model is null-checked. For example, model "Pixel 7_Pro" becomes "pixel-7-pro"
        // through the two replaces and lower-casing.
        this.processName = Build.getBRAND().toLowerCase();
        String model = Build.getMODEL();
        this.packageName = model == null ? "unknown" : model.replace(" ", "-").replace("_", "-").toLowerCase();
        this.versionName = model;
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        int widthPixels = com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(displayMetrics);
        this.pid = widthPixels;
        int heightPixels = com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(displayMetrics);
        this.versionCode = heightPixels;
    }

    @Override
    public final void fillLog(AbsLog absLog) {
        // versionName is reported as both ver and bver in app mode, and as build_model in device
        // mode.
        String str = this.versionName;
        switch (this.kind) {
            case 0:
                absLog.insertInfo("appid", AppContext.appId);
                absLog.insertInfo("wid", AppContext.deviceId);
                absLog.insertInfo("uid", AppContext.appInfo.mUid);
                absLog.insertInfo("pid", this.pid);
                absLog.insertInfo("ps", this.processName);
                absLog.insertInfo("pkg", this.packageName);
                // No app-provided version values are set, so the collected ones are reported
                absLog.insertInfo("ver", TextUtils.isEmpty(null) ? str : null);
                if (!TextUtils.isEmpty(null)) {
                    str = null;
                }
                absLog.insertInfo("bver", str);
                absLog.insertInfo("vcode", this.versionCode);
                absLog.insertInfo("sdk_ver", "1.5.5");
                // Both optional fields are skipped, since their values are always null.
                if (!TextUtils.isEmpty(null)) {
                    absLog.insertInfo("bsver", (String) null);
                }
                if (!TextUtils.isEmpty(null)) {
                    absLog.insertInfo("bserial", (String) null);
                }
                // stime estimates process start as the current time minus the CPU time the process
                // has used, in milliseconds; ctime and w_tm divide the same clock by 1000.
                absLog.insertInfo("stime", ResponseDispatcher.currentTimeMillis() - android.os.Process.getElapsedCpuTime());
                absLog.insertInfo("ctime", ResponseDispatcher.currentTimeMillis() / 1000);
                absLog.insertInfo("w_tm", ResponseDispatcher.currentTimeMillis() / 1000);
                return;
            // Any kind other than 0 writes the device fields, reading width from pid and height
            // from versionCode.
            default:
                absLog.insertInfo("brand", this.processName);
                absLog.insertInfo("model", this.packageName);
                absLog.insertInfo("build_model", str);
                absLog.insertInfo("dsp_w", this.pid);
                absLog.insertInfo("dsp_h", this.versionCode);
                return;
        }
    }
}
