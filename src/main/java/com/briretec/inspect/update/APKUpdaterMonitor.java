/*
 * Records stages of the main APK update flow. The updater hands over the raw update JSON, which is
 * kept as a parsed object. Later stage calls log the stage with a target version, falling back to
 * the stored data's version when the caller gives none.
 */
package com.briretec.inspect.update;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.diandian.util.AHLog;
import com.taobao.update.apk.MainUpdateData;
import com.taobao.update.utils.UpdateUtils;

public class APKUpdaterMonitor {
    private static final String TAG = "APKUpdaterMonitor";

    private static final String MODULE = "h_update_main";

    private static final String MODULE_POINT = "h_main";

    //更新弹框出现
    public static final String STAGE_ALERT_NEW = "show_updater";

    //点击下载
    public static final String STAGE_CLICK_DOWNLOAD = "click_download";

    //安装弹框出现
    public static final String STAGE_ALERT_INSTALL = "show_install";

    //点击安装
    public static final String STAGE_CLICK_INSTALL = "click_install";

    //安装成功
    public static final String STAGE_INSTALL_SUCCESS = "install_success";

    /**
     * Static and shared by every caller, so each setUpdateInfo call replaces it for all later stat
     * calls; null until the first call.
     */
    private static MainUpdateData mainUpdateData;

    public static void setUpdateInfo(JSONObject d) {
        mainUpdateData = UpdateUtils.toJavaObject(d, MainUpdateData.class);
    }

    /**
     * A null or empty toVersion is replaced by the stored version when both the data and its
     * version exist. For example, stat(STAGE_ALERT_NEW, null) after data with version 2.1 logs
     * 2.1, and with no stored data it logs null.
     */
    public static void stat(String stage, String toVersion) {
        if (TextUtils.isEmpty(toVersion)) {
            if (mainUpdateData != null) {
                if (mainUpdateData.version != null) {
                    toVersion = mainUpdateData.version;
                }
            }
        }
        AHLog.Logd(TAG,  "toVersion: " + toVersion + ", stage: " + stage);
    }
}
