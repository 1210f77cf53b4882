/*
 * Deprecated helpers. Three of them pass process queries straight to ProcessUtil, and
 * getCpuArchitecture reduces the device's primary ABI string to one of three fixed labels.
 */
package com.tmall.wireless.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.briretec.client.system.ProcessUtil;

import java.util.Locale;

@Deprecated
public final class TMProcessUtil {
    public static final String X86 = "x86";
    public static final String ARM = "arm";
    public static final String UNSUPPORT = "unsupport";

    @Deprecated
    public static String getCurrProcessName(Context ctx) {
        return ProcessUtil.getCurrProcessName(ctx);
    }

    @Deprecated
    public static boolean isInMainProcess(Context ctx) {
        return ProcessUtil.isInMainProcess(ctx);
    }

    @Deprecated
    public static boolean isInProcess(Context ctx, String processName) {
        return ProcessUtil.isInProcess(ctx, processName);
    }

    @Deprecated
    public static String getCpuArchitecture() throws Throwable {
        // Examples: "arm64-v8a" and "armeabi-v7a" start with "arm" and give ARM, "x86_64" gives
        // X86, "mips" gives UNSUPPORT, and a null or empty value keeps UNSUPPORT.
        String CPU_ABI = Build.getCPU_ABI();
        String res = UNSUPPORT;
        if (!TextUtils.isEmpty(CPU_ABI)) {
            // The prefix test is case-sensitive, so an upper-case "X86" would fall through to
            // UNSUPPORT.
            if (CPU_ABI.startsWith(X86)) {
                res = X86;
            } else if (CPU_ABI.startsWith(ARM)) {
                res = ARM;
            } else {
                res = UNSUPPORT;
            }
        }
        return res.toLowerCase(Locale.US);
    }
}
