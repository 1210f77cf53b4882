/*
 * Extends Tinker's default load reporter so that each load callback also updates EventReporter
 * counters and PatchMonitor logs, and then passes the same call to an optional reporter set
 * through attach. Each failure override runs the superclass behaviour first, records the event,
 * and forwards last. The attached reporter therefore sees the call only after local reporting is
 * done. onLoadResult also raises a monitor alarm for success or for a code at or below -4, and
 * schedules a one-shot retry check for when the calling thread's message queue goes idle.
 * checkAndCleanPatch and retryPatch are only logged and never reach the attached reporter.
 */
package com.uc.tinker.upgrade.repoter;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.tinker.upgrade.monitor.PatchMonitor;
import com.uc.tinker.upgrade.util.DebugUtils;
import com.uc.tinker.upgrade.util.SharedPreferencesUtil;
import com.uc.tinker.upgrade.util.Utils;

import java.io.File;

public class LoadReporterWrapper extends DefaultLoadReporter {

    private static final String TAG = "Tinker.LoadReporterWrapper";

    /**
     * Optional extra reporter. While it is null, callbacks stop after the superclass and local
     * reporting. attach and detach set and clear it under the instance lock.
     */
    private LoadReporter mLoadReporter = null;

    public LoadReporterWrapper(Context context) {
        super(context);
    }

    public synchronized void attach(LoadReporter loadReporter) {
        mLoadReporter = loadReporter;
    }

    public synchronized void detach() {
        mLoadReporter = null;
    }

    @Override
    public void checkAndCleanPatch() {
       PatchMonitor.log(TAG, "checkAndCleanPatch", null, null);
        super.checkAndCleanPatch();
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
        super.onLoadException(e, errorCode);
        EventReporter.loadException(e, errorCode);
        // Utils.getExceptionSimpleString turns the throwable into the text appended after the
        // error code.
        PatchMonitor.log(TAG, "onLoadException",  "FAIL", "errorCode:" + errorCode + ";exception::" +
                Utils.getExceptionSimpleString(e));
        if (null != mLoadReporter) {
            mLoadReporter.onLoadException(e, errorCode);
        }

    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {
        super.onLoadFileMd5Mismatch(file, fileType);
        EventReporter.loadFileMisMatch(fileType);
        PatchMonitor.log(TAG, "loadFileMisMatch", "FAIL", "fileType:" + fileType + "path:" +
                file.getAbsolutePath());
        if (null != mLoadReporter) {
            mLoadReporter.onLoadFileMd5Mismatch(file, fileType);
        }
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
        EventReporter.loadFileNotFound(fileType);
        PatchMonitor.log(TAG, "onLoadFileNotFound",  "FAIL", "fileType:" + fileType +
                "path:" + file.getAbsolutePath());
        if (null != mLoadReporter) {
            mLoadReporter.onLoadFileNotFound(file, fileType, isDirectory);
        }
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
        super.onLoadInterpret(type, e);
        EventReporter.loadInterpretReport(type, e);
        PatchMonitor.log(TAG, "onLoadInterpret",   "FAIL", "type:" + type + ";" + "exception:" +
                Utils.getExceptionSimpleString(e));
        if (null != mLoadReporter) {
            mLoadReporter.onLoadInterpret(type, e);
        }
    }

    @Override
    public void onLoadPackageCheckFail(File file, int errorCode) {
        super.onLoadPackageCheckFail(file, errorCode);
        EventReporter.loadPackageCheckFail(errorCode);
        PatchMonitor.log(TAG, "onLoadPackageCheckFail", "FAIL", "errorCode:" + errorCode +
                ";path::" + file.getAbsolutePath());
        if (null != mLoadReporter) {
            mLoadReporter.onLoadPackageCheckFail(file, errorCode);
        }
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
        // Patch-info corruption is counted under the fixed event id 519 rather than under a code
        // taken from the arguments.
        EventReporter.load(519);
        PatchMonitor.log(TAG, "onLoadPatchInfoCorrupted",  "FAIL", oldVersion + " to " +
                newVersion + ";path:" + patchInfoFile.getAbsolutePath());
        if (null != mLoadReporter) {
            mLoadReporter.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
        }
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        EventReporter.patchReceiveFailed(errorCode);
        // Besides the counter and the log, this shows a debug message carrying the error code.
        DebugUtils.show("热修复失败 errorCode = " + errorCode);
        PatchMonitor.log(TAG, "onLoadPatchListenerReceiveFail",  "FAIL",
                String.valueOf(errorCode));
        if (null != mLoadReporter) {
            mLoadReporter.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        }
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory,
                                          String currentPatchName) {
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, currentPatchName);
        // Logged with a null status and no EventReporter event, unlike the failure callbacks
        // above.
        PatchMonitor.log(TAG, "onLoadPatchVersionChanged",  null, oldVersion + " to " + newVersion);
        if (null != mLoadReporter) {
            mLoadReporter.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, currentPatchName);
        }
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        super.onLoadResult(patchDirectory, loadCode, cost);
        // Only an exact ERROR_LOAD_OK sends the EventReporter timing event, with the cost passed
        // through unchanged.
        if (loadCode == ShareConstants.ERROR_LOAD_OK) {
            EventReporter.loadSuccess(cost);
        }
        if (loadCode == ShareConstants.ERROR_LOAD_OK) {
            // The effective patch version comes from shared preferences and falls back to "0" when
            // nothing is stored, so the log and the alarm always carry a value.
            String patchVersion = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "0");
            PatchMonitor.log(TAG, "onLoadSuccess", String.valueOf(loadCode), "cost:" + cost
                    + ";patchVersion:" + patchVersion + ";path:" + patchDirectory.getAbsolutePath() + ";process:" + ShareTinkerInternals.getProcessName(context));
            PatchMonitor.alarm("loadResult", true, "0", "", patchVersion, cost);
        } else if (loadCode <= -4) {
            String patchVersion = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "0");
            PatchMonitor.log(TAG, "onLoadFail", String.valueOf(loadCode), "cost:" + cost
                    + ";patchVersion:" + patchVersion + ";path:" + patchDirectory.getAbsolutePath() + ";process:" + ShareTinkerInternals.getProcessName(context));
            PatchMonitor.alarm("loadResult", false, String.valueOf(loadCode), "", patchVersion, cost);
        }

        // Looper.myQueue requires the calling thread to have a Looper. The handler runs later,
        // once that queue has no pending messages, so the retry check does not run inside this
        // call.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // A true result from UpgradePatchRetry's onPatchRetryLoad is counted as event 544.
                boolean result = UpgradePatchRetry.getInstance(context).onPatchRetryLoad();
                if (result) {
                    EventReporter.load(544);
                }
                // Returning false removes the handler after its first run, so each onLoadResult
                // schedules exactly one check.
                return false;
            }
        });
        if (null != mLoadReporter) {
            mLoadReporter.onLoadResult(patchDirectory, loadCode, cost);
        }
    }

    @Override
    public boolean retryPatch() {
        // Logged, then left to the superclass. Its result is returned as is, and the attached
        // reporter is not told.
        PatchMonitor.log(TAG, "retryPatch", null, null);
        return super.retryPatch();
    }
}
