/*
 * Sets up the Motu crash reporter for an Android application and keeps its version details
 * current. The init overloads chain to the five-argument form and fill a missing app version and
 * sub-version from GlobalConfig. That form checks its inputs, builds a ReporterConfigure, enables
 * the reporter and then calls setVersionInfo. setVersionInfo writes the Java-side version
 * properties and then pushes the same values into the native crash API through reflection.
 */
package com.briretec.client.crashreporter;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.Propertys;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.alibaba.motu.crashreporter2.CrashReporter;
import com.taobao.selvodor.GlobalConfig;
import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.VersionInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 崩溃日志上传管理器
 */
public class CrashReporterManager {
    public static void init(Application app, @NonNull String appKey, String userNick) {
        init(app, appKey, userNick, GlobalConfig.getVersion());
    }

    /**
     * Reads the private field mCatcherManager from the reporter instance, then the private field
     * mCrashApi from that object, and calls updateVersionInfo on it with a VersionInfo built from
     * the arguments, turning nulls into empty strings. Any failure along this chain, such as a
     * missing field, is printed and swallowed, so the Java-side values that setVersionInfo has
     * already set stay in place.
     */
    private static void setNativeVersionInfo(String version, String subVersion, String buildSequence) {
        try {
            Class<?> crashClass = Class.forName("com.alibaba.motu.crashreporter.CrashReporter");
            Field mCatcherManagerField = crashClass.getDeclaredField("mCatcherManager");
            mCatcherManagerField.setAccessible(true);
            Object mCatcherManagerObj = mCatcherManagerField.get(CrashReporter.getInstance());
            Class<?> catcherClass = Class.forName("com.alibaba.motu.crashreporter.CatcherManager");
            Field mCrashApiField = catcherClass.getDeclaredField("mCrashApi");
            mCrashApiField.setAccessible(true);
            Object mCrashApiObj = mCrashApiField.get(mCatcherManagerObj);
            Method crashApiUpdateVersionInfot = CrashApi.class.getMethod("updateVersionInfo", VersionInfo.class);
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.mBuildId = buildSequence == null ? "" : buildSequence;
            versionInfo.mSubVersion = subVersion == null ? "" : subVersion;
            versionInfo.mVersion = version == null ? "" : version;
            crashApiUpdateVersionInfot.invoke(mCrashApiObj, versionInfo);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setUserNick(String userNick) {
        MotuCrashReporter.getInstance().setUserNick(userNick);
    }

    /**
     * Null or empty values are skipped on the Java side, but all three are still passed to the
     * native side, where a null is replaced by an empty string; a null subVersion leaves
     * APP_SUBVERSION unset there.
     */
    public static void setVersionInfo(String appVersion, String subVersion, String buildSequence) {
        if (!TextUtils.isEmpty(appVersion)) {
            MotuCrashReporter.getInstance().setAppVersion(appVersion);
        }
        if (!TextUtils.isEmpty(subVersion)) {
            CrashReporter.getInstance().setProperty(new Propertys.Property("APP_SUBVERSION", subVersion));
        }
        if (!TextUtils.isEmpty(buildSequence)) {
            CrashReporter.getInstance().setProperty(new Propertys.Property("APP_BUILD", buildSequence));
        }
        setNativeVersionInfo(appVersion, subVersion, buildSequence);
    }

    public static void init(Application app, @NonNull String appKey, String userNick, String appVersion) {
        init(app, appKey, userNick, appVersion, GlobalConfig.getAppSubversion());
    }

    public static void init(Application app, @NonNull String appKey, String userNick, String appVersion, String subVersion) {
        if (app == null) {
            throw new IllegalArgumentException("CrashReporter init: application is null");
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("CrashReporter init: appKey is empty");
        }

        // Debug mode of the reporter follows the application's FLAG_DEBUGGABLE bit.
        boolean debugable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        ReporterConfigure config = new ReporterConfigure();
        config.setEnableDebug(debugable);
        config.setEnableDumpSysLog(true);
        config.setEnableDumpRadioLog(true);
        config.setEnableDumpEventsLog(true);
        config.setEnableCatchANRException(true);
        config.setEnableANRMainThreadOnly(true);
        config.setEnableDumpAllThread(true);
        config.enableDeduplication = false;
        MotuCrashReporter.getInstance().changeHost("crash-host.example");
        // The first identifier is the app key with "@android" appended, so a key "abc" is sent as
        // "abc@android".
        MotuCrashReporter.getInstance().enable(app, appKey + "@android", appKey, appVersion, userNick, null, config);
        MotuCrashReporter.getInstance().registerLifeCallbacks(app.getApplicationContext());
        // Version info is applied only after enable, and the build sequence always comes from
        // GlobalConfig because no overload takes it as a parameter.
        setVersionInfo(appVersion, subVersion, GlobalConfig.getBuildSequence());
    }
}
