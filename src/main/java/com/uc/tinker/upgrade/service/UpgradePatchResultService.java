/*
 * Handles Tinker's patch result. It schedules the patch service process to be killed after 30
 * seconds and reads the patch version stored in preferences under the raw patch file path. On
 * success it records that version as effective and deletes the raw patch. On either outcome it
 * clears the stored version, shows a debug toast and resets the patch source.
 */
package com.uc.tinker.upgrade.service;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.uc.tinker.upgrade.util.DebugUtils;
import com.uc.tinker.upgrade.util.SharedPreferencesUtil;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;

/**
 * 补丁处理结果 service
 */
public class UpgradePatchResultService extends DefaultTinkerResultService {

    private static final String TAG = "Tinker.UpgradePatchResultService";
    @Override
    public boolean checkIfNeedKill(PatchResult result) {
        // 是否要杀进程，这里不杀
        return false;
    }

    @Override
    public void deleteRawPatchFile(File rawFile) {
        super.deleteRawPatchFile(rawFile);
    }

    @Override
    public void onPatchResult(final PatchResult result) {
        if (result == null) {
            TinkerLog.e(TAG, "DefaultTinkerResultService received null result!!!!");
            return;
        }
        TinkerLog.i(TAG, "DefaultTinkerResultService received a result:%s ", result.toString());

        // The kill is posted whether the patch succeeded or failed; the delay is 30 * 1000L ms.
        ThreadManager.postDelayed(1, new Runnable() {
            @Override
            public void run() {
                TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
            }
        }, 30 * 1000L);

        // The raw patch path doubles as the preference key holding the version; "0" is reported
        // when nothing was stored.
        final String version = SharedPreferencesUtil.getStringValue(result.rawPatchFilePath, "0");
        String msg = "";
        if (result.isSuccess) {
            SharedPreferencesUtil.putStringValue("tinkerpatch_effective_version", version);
            deleteRawPatchFile(new File(result.rawPatchFilePath));

            // Here checkIfNeedKill returns false, so this branch only logs.
            if (checkIfNeedKill(result)) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                TinkerLog.i(TAG, "I have already install the newly patch version!");
            }
            msg = "热修复成功 version = " + version;
        } else {
            msg = "热修复失败 version = " + version;
        }
        SharedPreferencesUtil.putStringValue(result.rawPatchFilePath, "");
        DebugUtils.show(msg);
        // Resetting the source to "" makes isScan false afterwards, so later results show no
        // toast.
        DebugUtils.updateFrom("");
    }

}
