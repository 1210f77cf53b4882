/*
 * Holds the app's build and environment values: the current business environment name, the channel
 * id and the ttid string built from them. The environment lives in one static field, set by init
 * from the developer tool's stored position and changeable at runtime through changeBizEnv. Names
 * and positions convert both ways through getSelectedBizEvnPos and getSelectedBizEvn.
 */
package com.briretec.inspect.boot;

import android.app.Application;
import android.text.TextUtils;

import com.briretec.debug_tools.tools.DeveloperManager;
import com.briretec.inspect.runtime.RuntimeSettings;
import com.briretec.location.AhLocation;
import com.efs.sdk.base.core.util.c;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

public class AppConfig {

    private static final String TAG = "AppConfig";
    /**
     * Starts as release; getBizEnv returns this default until init or changeBizEnv runs.
     */
    private static String sBizEvn = "release";

    public static void changeBizEnv(String bizEnv) {
        AHLog.Logd(TAG, "changeBizEnv new bizEvn: " + bizEnv);
        sBizEvn = bizEnv;
    }

    /**
     * Reads the channel from the application; any exception is logged and replaced by the fixed
     * fallback 100000.
     */
    public static String getChanelId() {
        String chanelId;
        try {
            chanelId = c.getChannel(GlobalConfig.getApplication());
        } catch (Exception e) {
            AHLog.Loge(TAG, "chanelId parse error:" + e.getMessage());
            chanelId = "100000";
        }
        return chanelId;
    }

    public static String getTtid() {
        if (TextUtils.isEmpty(GlobalConfig.sTTID)) {
            GlobalConfig.sTTID = getChanelId();
        }
        return GlobalConfig.sTTID + "@selvodor_android_" + getAppVersion();
    }

    public static String getAppVersion() {
        return GlobalConfig.getVersion();
    }

    public static String getSubVersion() {
        return GlobalConfig.getAppSubversion();
    }

    public static String getBuildSequence() {
        return GlobalConfig.getBuildSequence();
    }

    /**
     * Order matters: the developer tool is initialised with an environment position first, and
     * only then is its stored position read back and turned into the environment name.
     */
    public static void init(Application application) {
        initSettingsConfigs();

        sBizEvn = getSelectedBizEvn(DeveloperManager.getInstance().getBizEnvPosition());
        AHLog.Logd(TAG, "init sBizEvn: " + sBizEvn);
    }

    private static void initSettingsConfigs() {
        boolean debug = GlobalConfig.isDebug();
        String bizEnv = "release";
        // The name is fixed to release here, so the position handed to initEnv is 3.
        int bizEnvPos = getSelectedBizEvnPos(bizEnv);

        DeveloperManager.getInstance().initEnv(GlobalConfig.isDebug(), bizEnvPos);

        DeveloperManager.getInstance().isDebugSecureNo();
    }

    /**
     * Maps a name to the developer tool's list position: daily 0, pre 1, pre_dev 2, and release or
     * any unknown name 3. A null name throws NullPointerException, as any string switch does.
     */
    public static int getSelectedBizEvnPos(String bizEnv) {
        int selectedBizEnvPos = 3;

        switch (bizEnv) {
            case "release":
                selectedBizEnvPos = 3;
                break;
            case "daily":
                selectedBizEnvPos = 0;
                break;
            case "pre":
                selectedBizEnvPos = 1;
                break;
            case "pre_dev":
                selectedBizEnvPos = 2;
                break;
            default:
                selectedBizEnvPos = 3;
                break;
        }

        return selectedBizEnvPos;
    }

    /**
     * Location is set up only in the main process, with its debug mode turned on first in debug
     * builds.
     */
    private static void initLocationConfigs(Application application) {
        if (RuntimeSettings.sIsMainProcess) {
            if (GlobalConfig.isDebug()) {
                AhLocation.openDebug();
            }
            AhLocation.init(application);
        }
    }

    /**
     * Inverse of getSelectedBizEvnPos; any position other than 0, 1 or 2, negatives included, maps
     * to release, so the result is never null.
     */
    public static String getSelectedBizEvn(int position) {
        String bizEvn = null;
        switch (position) {
            case 0:
                bizEvn = "daily";
                break;
            case 1:
                bizEvn = "pre";
                break;
            case 2:
                bizEvn = "pre_dev";
                break;
            default:
                bizEvn = "release";
                break;
        }

        return bizEvn;
    }

    public static String getBizEnv() {
        return sBizEvn;
    }
}
