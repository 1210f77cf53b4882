/*
 * Extends the SDK's APK updater with two hooks. When update data arrives, it is stored in
 * APKUpdaterMonitor before the normal handling. When the updater logs an update, it first compares
 * the last recorded target version with the running version. A match is recorded as the
 * install-success stage, and a mismatch clears the stored notification record for that target
 * version.
 */
package com.briretec.inspect.update;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.diandian.util.AHLog;
import com.taobao.update.apk.ApkUpdater;
import com.taobao.update.apk.history.ApkUpdateHistory;
import com.taobao.update.apk.processor.NotifyCheckProcessor;
import com.taobao.update.utils.UpdateUtils;

public class CustomApkUpdater extends ApkUpdater {

    /**
     * Storing the data before the superclass call lets stages reported during that call fall back
     * to this data's version.
     */
    @Override
    public void onUpdate(boolean debugMode, JSONObject updateResult, String pullApkVersion) {
        AHLog.Logi("UpdateSdk.patch", "onUpdate:from=" + pullApkVersion + " data=" + updateResult);
        APKUpdaterMonitor.setUpdateInfo(updateResult);
        super.onUpdate(debugMode, updateResult, pullApkVersion);
    }

    /**
     * Any Throwable, including one from the history store, is caught and printed, so logUpdate
     * still goes on to the superclass.
     */
    private static void checkAndResetUpdateRemindCount() {
        try {
            ApkUpdateHistory.Data lastUpdate = ApkUpdateHistory.getData();
            if (lastUpdate != null && !TextUtils.isEmpty(lastUpdate.toVersion)) {
                final String toVersion = lastUpdate.toVersion;
                final String currentVersion = UpdateUtils.getVersionName();
                // For example, a last target of 2.0 with 1.9 running counts as a failed install
                // and clears the reminder record for 2.0; with 2.0 running it counts as a success.
                if (!toVersion.equals(currentVersion)) {
                    AHLog.Loge("UpdateSdk.apk", "install fail");
                    NotifyCheckProcessor.NotificationRecordStorage.clear(lastUpdate.toVersion);
                } else {
                    AHLog.Logi("UpdateSdk.apk", "install success");
                    APKUpdaterMonitor.stat(APKUpdaterMonitor.STAGE_INSTALL_SUCCESS, lastUpdate.toVersion);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logUpdate() {
        checkAndResetUpdateRemindCount();
        super.logUpdate();
    }
}
