/*
 * Holds process-wide static settings for the client, along with facts about the app that are
 * looked up lazily. Public flags and strings are read and written directly by other code. The
 * getters read from the Application's resources, package manager, assets and manifest metadata,
 * and cache the first usable result in private static fields. Most getters use sApplication
 * directly, so init must run (or getApplication must have filled it by reflection) before they are
 * called. Failures are absorbed: string getters fall back to the text "null" or an empty string,
 * the ABI getter to "64", and getVersionCode to 0.
 */
package com.taobao.selvodor;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.briretec.client.basecore.R;
import com.briretec.client.config.GlobalHelper;
import com.taobao.mobile.dipei.util.GetAppKeyFromSecurity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GlobalConfig {

    public static String CLIENT_VERSION;

    //手动打开barrier功能开关
    public static boolean OPEN_BARRIER = true;


    /**
     * Each constant carries a short placeholder string, and to() maps a constant name back to its
     * constant.
     */
    public enum AppEnvironment {
        DAILY("waptest"), PREVIEW("wapa"), ONLINE("m");

        private AppEnvironment(String placeholder) {
            this.placeholder = placeholder;
        }

        /**
         * Matches the exact, case-sensitive constant name, so "ONLINE" yields ONLINE while
         * "online" or null yields null; callers must handle the null result.
         */
        public static AppEnvironment to(String element) {
            if (element != null) {
                for (AppEnvironment k : AppEnvironment.values()) {
                    if (k.name().equals(element)) {
                        return k;
                    }
                }
            }
            return null;
        }

        public String placeholder;

    }

    /**
     * The private values below are caches that their getters fill on the first successful lookup;
     * an empty string or 0 means the value is not known yet.
     */
    private static String BUILD_SEQUENCE = ""; //buildsequence
    private static String APP_SUBVERSION = ""; // 获取gradle中的subversion
    private static int VERSIONCODE = 0;//apk版本号,对应的versionCode
    private static String APP_KEY = ""; // apk signers对应的appkey
    public final static String APK_32_ABI_TAG = "32";
    public final static String APK_64_ABI_TAG = "64";
    private final static String FILE_32_ABI_TAG_IN_ASSETS = "abi_32";
    private final static String FILE_64_ABI_TAG_IN_ASSETS = "abi_64";
    /**
     * Cache for getApkAbiTypeStr; once it holds "32" or "64", the assets are not listed again.
     */
    private static String APK_ABI_STR = "";

    public static Activity activity;

    public static String sTTID;
    public static String TTID_SOURCE;
    public static String TTID_SUFFIX;
    //严格模式，默认为false
    public static boolean MTOP_STRICT_MODE = false;

    /**
     * 用于区分渠道包包类型
     */
    public static String ORIGIN_TTID;

    public static final int sNearbyShopPageSize = 20;

    public static boolean LOG_ENABLED = true;

    /**
     * 是否是通过异常退出
     */
    public static boolean IS_KILL_PROCESS_ON_EXIT = false;

    public static String API_BASE_URL;     //默认网关地址
    public static String API_SECURE_BASE_URL;    //默认安全加密网关地址

    /**
     * 控制是否要进入主界面(目前主要是用于控制logo界面)
     */
    public static boolean IS_SHOW_INTRO = false;
    /**
     * 发布的版本的时候是为false
     */
    public static boolean RECORD_BUSINESS_ENABLE = false;

    public static boolean CRASH_HANDLER_ENABLED = false;

    public static boolean LOCAL_BUSINESS_ENABLE = false;

    public static boolean IS_NORMAL_DIALOG_STYLE;

    public static boolean AUTO_TEST_ENABLE;

    //发布时，这里需要为false,不可按debug
    public static boolean RAP_MOCK_ENABLE = false;

    //Monkey开关，true表示开启monkey测试，false表示关闭
    public static boolean MONKEY_SWITCH_ON = false;
    //Monkey测试默认登录的用户名，密码
    public static String MONKEY_USER_NAME;
    public static String MONKEY_USER_PASSWORD;



    public static boolean MSG_MENU_ENABLE = false;
    private static boolean ANT_MAN_ENABLE = false;
    public static boolean MTOP_TLOG_ENABLE = false;

    public static AppEnvironment APP_ENVIRONMENT = AppEnvironment.ONLINE;

    //初始化Usertrack
    public static boolean INIT_MOTU = true;

    public static boolean USERTRACK_TRACK_WORK = true;
    public static boolean USERTRACK_LOG_ENABLE = false;
    public static boolean USERTRACK_LOAD_ASSERT_LIB = false;

    public static boolean SPDY_DISABLE = false;

    /**
     * Declared volatile so that a change made on one thread is seen by readers on other threads
     * without locking.
     */
    public static volatile boolean hasLocated = false;


    /**
     * Records whether DEBUG has been read from the application flags; until that happens, DEBUG
     * stays false.
     */
    private static boolean isDebugInit;
    private static boolean DEBUG;

    /**
     * Set by init, or lazily by getApplication; the other getters read it directly and fail or
     * fall back while it is still null.
     */
    private static Application sApplication;

    /**
     * webview默认ua追加的client信息
     */
    private static String webUAClient = "(BrireTecClient(alihealthclient))";


    /**
     * Call this before any getter that reads sApplication; a later call replaces whatever
     * getApplication found by reflection.
     */
    public static void init(Application application) {
        sApplication = application;
    }


    /**
     * get buildSequence
     *
     * @return like: build Sequence:#B12232317400
     */
    public static String getBuildSequence() {
        // A cached value wins; otherwise the string resource is read and cached only when
        // non-empty. An empty resource therefore gives "null" and is re-read on every call. Any
        // exception, such as sApplication still being null, also yields "null".
        try {
            if (!TextUtils.isEmpty(BUILD_SEQUENCE)) {
                return BUILD_SEQUENCE;
            } else {
                String abc = sApplication.getString(R.string.app_build_sequence);
                if (TextUtils.isEmpty(abc)) {
                    return "null";
                } else {
                    BUILD_SEQUENCE = abc;
                    return abc;
                }
            }
        } catch (Exception e) {
            return "null";
        }
    }

    public static Boolean isDebug() {
        // Reads FLAG_DEBUGGABLE once. If sApplication is still null, nothing is cached and false
        // is returned, so a call made after init gets the real value.
        if (!isDebugInit && sApplication != null) {
            try {
                int flags = sApplication.getApplicationInfo().flags;
                DEBUG = ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                isDebugInit = true;
            } catch (Exception ignored) {
            }
        }
        return DEBUG;
    }

    public static boolean isDev() {
        String subversion = GlobalConfig.getAppSubversion();
        // True for a debuggable build, or when the subversion resource equals either listed value
        // exactly; a missing subversion reads as "null" and matches neither.
        return isDebug() || "alihbata".equals(subversion) || "ali-dev".equals(subversion);
    }

    public static boolean isMsgMenuEnable() {
        return GlobalConfig.MSG_MENU_ENABLE;
    }

    public static String getMetaValue(String key) {
        try {
            // Returns "" when the lookup throws, including when the manifest declares no meta-data
            // and metaData is null; a bundle that lacks the key gives null instead.
            return sApplication.getPackageManager().getApplicationInfo(sApplication.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean getAntManEnable() {
        return ANT_MAN_ENABLE;
    }

    public static void setAntManEnable(boolean enable) {
        ANT_MAN_ENABLE = enable;
    }

    /**
     * 通过src/main/assets/abi中的文件名(abi_64或abi_32)来判断
     * @return item值 如"64"
     */
    public static String getApkAbiTypeStr() {
        // Exactly one entry under assets/abi named abi_64 (in any case) gives "64", and exactly
        // one entry with any other name gives "32". Zero or several entries give "64". For
        // example, a folder holding only abi_32 yields "32".
        if (TextUtils.isEmpty(APK_ABI_STR)) {
            AssetManager assetManager = sApplication.getAssets();
            try {
                String[] files = assetManager.list("abi");
                if (files != null && files.length == 1) {
                    if (FILE_64_ABI_TAG_IN_ASSETS.equalsIgnoreCase(files[0])) {
                        APK_ABI_STR = APK_64_ABI_TAG;
                    } else {
                        APK_ABI_STR = APK_32_ABI_TAG;
                    }
                } else {
                    APK_ABI_STR = APK_64_ABI_TAG;
                }
            } catch (IOException e) {
                // After an IO failure the cache stays empty, so the fallback below stores "64" and
                // the assets are not listed again.
                e.printStackTrace();
            }
        }
        //做容错,默认为64位
        if (TextUtils.isEmpty(APK_ABI_STR)) {
            APK_ABI_STR = APK_64_ABI_TAG;
        }
        return APK_ABI_STR;
    }

    /**
     * 获取apk的applicationId
     */
    public static String getAppPageName() {
        try {
            // Returns the package name from ApplicationInfo, or "null" when the application is
            // unavailable.
            return sApplication.getApplicationInfo().packageName;
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * 获取gradle中的subversion
     */
    public static String getAppSubversion() {
        String appSubVersion;

        try {
            // Uses the same caching rule as getBuildSequence: only a non-empty resource value is
            // stored, so an empty one is re-read on each call and reported as "null".
            if (!TextUtils.isEmpty(APP_SUBVERSION)) {
                appSubVersion = APP_SUBVERSION;
            } else {
                String abc = sApplication.getString(R.string.app_subversion);
                if (TextUtils.isEmpty(abc)) {
                    appSubVersion = "null";
                } else {
                    APP_SUBVERSION = abc;
                    appSubVersion = abc;
                }
            }
            return appSubVersion;
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * 获取apk的versionName
     */
    public static String getVersion() {
        // Takes the version name from GlobalHelper, whereas getVersionCode asks the package
        // manager.
        return GlobalHelper.getInstance().getVersionName();
    }

    /**
     * 获取apk的versionCode
     */
    public static int getVersionCode() {
        try {
            // Only a positive versionCode is cached, so a package reporting 0 is queried again on
            // each call; a missing package logs the error and returns 0.
            if (VERSIONCODE > 0) {
                return VERSIONCODE;
            }
            PackageManager manager = sApplication.getPackageManager();
            PackageInfo info = manager.getPackageInfo(sApplication.getPackageName(), 0);
            VERSIONCODE = info.versionCode;
            return VERSIONCODE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAppKey() {
        if (!TextUtils.isEmpty(APP_KEY)) {
            return APP_KEY;
        } else {
            // The key is fetched on first use and cached only when non-empty; an empty result is
            // fetched again on the next call.
            APP_KEY = GetAppKeyFromSecurity.getAppKey(0);
            return APP_KEY;
        }
    }

    /**
     * 格式: ttid@selvodor_android_版本号，或 ttid@后缀+版本号
     */
    public static String getTTID() {
        if (TextUtils.isEmpty(TTID_SUFFIX)) {
            return sTTID + "@selvodor_android_" + GlobalConfig.getVersion();
        }
        return sTTID + "@" + TTID_SUFFIX + GlobalConfig.getVersion();
    }


    /**
     * 获取全局App的Application对象
     */
    public synchronized static Application getApplication() {
        // Synchronized so that concurrent first callers do not run the reflective lookup at the
        // same time. A null result leaves the field null, so the next call tries again.
        if (sApplication == null) {
            sApplication = getSystemApp();
        }
        return sApplication;
    }

    /**
     * 设置webView默认UA 追加的client信息
     */
    public static void setWebUAClient(String webUAClient) {
        // Overwrites the tag returned by getWebUAClient; the value is stored exactly as given,
        // including null.
        GlobalConfig.webUAClient = webUAClient;
    }

    /**
     * 获取webView默认UA 追加的client信息
     */
    public static String getWebUAClient() {
        return GlobalConfig.webUAClient;
    }

    private static Application getSystemApp() {
        try {
            // Reads the platform's private field that holds the first Application of the running
            // ActivityThread. currentActivityThread() is static, so it is invoked with a null
            // receiver, and the private field needs setAccessible. Any reflective failure is
            // logged and yields null.
            Class agthz = Class.forName("android.app.ActivityThread");
            Method method = agthz.getDeclaredMethod("currentActivityThread");
            Field field = agthz.getDeclaredField("mInitialApplication");
            field.setAccessible(true);
            Object agmObject = method.invoke(null);
            return (Application) field.get(agmObject);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
