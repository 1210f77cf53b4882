/*
 * Wraps Tinker's default patch listener so that each received patch is counted and logged, then
 * handled either by an attached listener or by the default logic. patchCheck is tightened with a
 * space-and-memory check and a per-md5 failure limit. These checks run in sequence, and each later
 * one runs only while the code is still ERROR_PATCH_OK.
 */
package com.uc.tinker.upgrade.repoter;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.uc.tinker.upgrade.monitor.PatchMonitor;
import com.uc.tinker.upgrade.util.Utils;

import java.io.File;

public class PatchListenerWrapper extends DefaultPatchListener {
    private static final String TAG = "Tinker.PatchListenerWrapper";

    /**
     * 60 * 1024 * 1024 = 62,914,560 bytes, passed as the space threshold to
     * Utils.checkForPatchRecover.
     */
    protected static final long NEW_PATCH_RESTRICTION_SPACE_SIZE_MIN = 60 * 1024 * 1024;
    private final int maxMemory;
    private PatchListener mPatchListener;

    public PatchListenerWrapper(Context context) {
        super(context);

        final ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // getMemoryClass gives the per-app heap limit in megabytes. It is read once here and
        // reused by each patchCheck.
        maxMemory = am.getMemoryClass();

        TinkerLog.i(TAG, "application maxMemory:" + maxMemory);
    }

    public void attach(PatchListener patchListener) {
        this.mPatchListener = patchListener;
    }

    public void detach() {
        this.mPatchListener = null;
    }

    @Override
    public int onPatchReceived(String path) {
        EventReporter.patch(440);
        PatchMonitor.log(TAG, "onPatchReceived", null, "path:" + path);
        // Unlike the reporter wrappers, an attached listener replaces the default handling instead
        // of running after it.
        if (null == mPatchListener) {
            return super.onPatchReceived(path);
        } else {
            return mPatchListener.onPatchReceived(path);
        }
    }

    @Override
    public int patchCheck(String path, String patchMd5) {
        TinkerLog.i(TAG, "receive a patch file: %s, file size:%d", path, SharePatchFileUtil.getFileOrDirectorySize(new File(path)));

        int returnCode = super.patchCheck(path, patchMd5);
        if (returnCode == ShareConstants.ERROR_PATCH_OK) {
            // Replaces the code only when the superclass check passed, so a superclass failure
            // code is kept as is.
            returnCode = Utils.checkForPatchRecover(NEW_PATCH_RESTRICTION_SPACE_SIZE_MIN, maxMemory);
        }
        // reject a patch whose recorded failure count for this md5 has reached 3
        if (returnCode == ShareConstants.ERROR_PATCH_OK
                && context.getSharedPreferences("tinker_share_config", Context.MODE_MULTI_PROCESS).getInt(patchMd5, 0) >= 3) {
            // A missing md5 entry reads as 0, so a patch never recorded before passes this step.
            returnCode = -23;
        }
        // Only a final code of 0 counts event 400 and is logged as SUCCESS. Every other code is
        // logged as FAIL.
        if (returnCode == 0) {
            EventReporter.patch(400);//检测补丁包完整性成功
        }
        PatchMonitor.log(TAG, "patchCheck", returnCode == 0 ? "SUCCESS" : "FAIL", "path:"
                + path + ";patchMd5" + patchMd5);
        return returnCode;
    }

}
