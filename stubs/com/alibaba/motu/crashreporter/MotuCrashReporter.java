// Stand-in for the Motu crash reporter (outside crash-report service): once enabled, an uncaught exception is kept
// as a report (with the app key, version, user and properties) before the previous handler runs.
package com.alibaba.motu.crashreporter;

import android.content.Context;

import com.alibaba.motu.crashreporter2.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotuCrashReporter {
    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();
    /** The crash reports kept, oldest first. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public String host;
    public String appKey;
    private String appVersion;
    private String userNick;
    private boolean enabled;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public void changeHost(String newHost) {
        host = newHost;
    }

    public void setUserNick(String nick) {
        userNick = nick;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * The listener and config are ignored, and a repeat call only updates the key, version and
     * nick without adding a second handler, whereas the Motu reporter applies its settings.
     */
    public synchronized void enable(Context context, String appId, String key, String version, String nick,
                                    Object listener, ReporterConfigure config) {
        appKey = key;
        appVersion = version;
        userNick = nick;
        if (enabled) {
            return;
        }
        enabled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Map<String, String> report = new HashMap<>(CrashReporter.getInstance().properties);
            report.put("appKey", appKey);
            report.put("appVersion", appVersion);
            report.put("userNick", userNick);
            report.put("thread", thread.getName());
            report.put("error", String.valueOf(error));
            reports.add(report);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public void registerLifeCallbacks(Context context) {
    }
}
