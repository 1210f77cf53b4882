/*
 * Extends Tinker's default patch reporter so that each patch-install callback is counted in
 * EventReporter, logged through PatchMonitor, and then forwarded to an optional reporter set by
 * attach. It keeps state across callbacks. onPatchServiceStart records the patch path and version,
 * each failure callback stores its action and error text through resetErrorInfo, and onPatchResult
 * reads both to build the install stat and alarm. This relies on start coming first, failures next
 * and the result last. The stored fields are overwritten but never cleared, so a result sees
 * whatever the latest failure and start left behind.
 */
package com.uc.tinker.upgrade.repoter;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.uc.tinker.upgrade.monitor.PatchMonitor;
import com.uc.tinker.upgrade.util.Utils;

import java.io.File;
import java.util.List;

public class PatchReporterWrapper extends DefaultPatchReporter {
    private static final String TAG = "Tinker.PatchReporterWrapper";

    private PatchReporter mPatchReporter = null;
    /**
     * Set by resetErrorInfo and read by onPatchResult on failure. They start as empty strings, so
     * a failing result with no earlier failure callback reports an empty action and empty info.
     */
    private String lastErrorAction = "";
    private String lastErrorInfo = "";
    private String lastErrorExtInfo = "";
    /**
     * Filled from the service intent in onPatchServiceStart and attached to every later log, stat
     * and alarm. It stays empty until a non-null intent arrives.
     */
    private String patchVersion = "";
    private String patchPath = "";

    public PatchReporterWrapper(Context context) {
        super(context);
    }

    /**
     * Stores the failure details for the coming onPatchResult and logs them at once with the
     * current patch version.
     */
    private void resetErrorInfo(String action, String errorInfo, String errorExtInfo) {
        this.lastErrorAction = action;
        this.lastErrorInfo = errorInfo;
        this.lastErrorExtInfo = errorExtInfo;

        PatchMonitor.log(TAG, lastErrorAction,  "FAIL", lastErrorInfo + ";patchVersion:" + patchVersion + ";extInfo:" + lastErrorExtInfo);
    }

    public synchronized void attach(PatchReporter patchReporter) {
        mPatchReporter = patchReporter;
    }

    public synchronized void detach() {
        mPatchReporter = null;
    }

    @Override
    public void onPatchDexOptFail(File patchFile, List<File> dexFiles, Throwable throwable) {
        super.onPatchDexOptFail(patchFile, dexFiles, throwable);
        EventReporter.patchDexOptFail(throwable);
        resetErrorInfo("onPatchDexOptFail", "exception", Utils.getExceptionSimpleString(throwable));
        if (mPatchReporter != null) {
            mPatchReporter.onPatchDexOptFail(patchFile, dexFiles, throwable);
        }
    }

    @Override
    public void onPatchException(File patchFile, Throwable e) {
        super.onPatchException(patchFile, e);
        EventReporter.patchException(e);
        resetErrorInfo("onPatchException", "exception", Utils.getExceptionSimpleString(e));
        if (mPatchReporter != null) {
            mPatchReporter.onPatchException(patchFile, e);
        }
    }

    @Override
    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
        super.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);
        EventReporter.patch(438);
        resetErrorInfo("onPatchInfoCorrupted", "", oldVersion + " to " + newVersion);
        if (mPatchReporter != null) {
            mPatchReporter.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);
        }
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
        super.onPatchPackageCheckFail(patchFile, errorCode);
        // EventReporter.patchCheckFail returns the text that becomes the stored error info, so the
        // result stat and alarm carry it.
        String errorInfo = EventReporter.patchCheckFail(errorCode);
        resetErrorInfo("onPatchPackageCheckFail", errorInfo, "");
        if (mPatchReporter != null) {
            mPatchReporter.onPatchPackageCheckFail(patchFile, errorCode);
        }
    }

    @Override
    public void onPatchResult(File patchDirectory, boolean success, long cost) {
        super.onPatchResult(patchDirectory, success, cost);
        EventReporter.patchResult(cost, success);
        // On success the stat reports code "0" with empty info. On failure it reuses the action
        // and info saved by the latest failure callback. For example, after onPatchDexOptFail it
        // reports action onPatchDexOptFail with info "exception".
        if (success) {
            PatchMonitor.stat("install", true, cost, "0", "", patchVersion);
        } else {
            PatchMonitor.stat("install", false, cost, lastErrorAction, lastErrorInfo, patchVersion);
        }
        PatchMonitor.alarm("patchResult", success, success ? "0" : lastErrorAction, success ? "" : lastErrorInfo, patchVersion, cost);
        PatchMonitor.log(TAG, "onPatchResult", success ? "SUCCESS" : "FAIL", "cost:"
               + cost + ";patchVersion=" + patchVersion);
        if (mPatchReporter != null) {
            mPatchReporter.onPatchResult(patchDirectory, success, cost);
        }
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        super.onPatchServiceStart(intent);
        // A null intent leaves the path and version at their previous values, which are still
        // logged and used below.
        if (null != intent) {
            String path = TinkerPatchService.getPatchPathExtra(intent);
            patchPath = path;
            patchVersion = Utils.getPatchVersionFromPath(path);
        }
        EventReporter.patch(420);
        PatchMonitor.log(TAG, "onPatchServiceStart",  "START", "patchVersion="
                + patchVersion + ";path=" + patchPath);
        if (null != mPatchReporter) {
            mPatchReporter.onPatchServiceStart(intent);
        }
    }

    @Override
    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {
        super.onPatchTypeExtractFail(patchFile, extractTo, filename, fileType);
        EventReporter.patchExtractFail(fileType);
        resetErrorInfo("onPatchTypeExtractFail", "", "fileType:" + fileType);
        if (mPatchReporter != null) {
            mPatchReporter.onPatchTypeExtractFail(patchFile, extractTo, filename, fileType);
        }
    }

    @Override
    public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo, String patchFileVersion) {
        super.onPatchVersionCheckFail(patchFile, oldPatchInfo, patchFileVersion);
        EventReporter.patch(430);
        // Reads the old patch info's versions directly, so oldPatchInfo must not be null here.
        resetErrorInfo("onPatchVersionCheckFail", "", oldPatchInfo.oldVersion + " to " + oldPatchInfo.newVersion);
        if (mPatchReporter != null) {
            mPatchReporter.onPatchVersionCheckFail(patchFile, oldPatchInfo, patchFileVersion);
        }
    }

}
