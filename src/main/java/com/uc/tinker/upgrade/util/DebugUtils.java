/*
 * Gates debug toasts on the stored patch source. The source is cached in sFrom and loaded from
 * preferences on first use, and show posts a toast only when it equals "scan".
 */
package com.uc.tinker.upgrade.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.uc.tinker.upgrade.TinkerManager;

/**
 * 热修复调试工具类
 */
public class DebugUtils {

    /**
     * A null value means not yet loaded; updateFrom overwrites both this cache and the stored
     * value.
     */
    private static String sFrom;

    public static boolean isScan() {
        if (sFrom == null) {
            sFrom = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_from", "");
        }
        return "scan".equals(sFrom);
    }

    public static void updateFrom(String from) {
        SharedPreferencesUtil.putStringValue("tinkerpatch_effective_from", from);
        sFrom = from;
    }

    public static void show(final String info) {
        if (isScan()) {
            // Posting to the main looper lets show be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TinkerManager.getInstance().getApplication() != null) {
                        Toast.makeText(TinkerManager.getInstance().getApplicationLike().getApplication(), info, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
