/*
 * Exposes DefaultPatchListener's patch check to DeployLaboratory so a patch file can be validated
 * before tryPatch, passing the file's MD5 and logging and returning the code, which the caller
 * treats as a pass only when it is 0.
 */
package com.uc.tinker.upgrade.laboratory;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class LabPatchListener extends DefaultPatchListener {
    private static final String TAG = "Tinker.LabPatchListener";

    public LabPatchListener(Context context) {
        super(context);
    }

    public int checkPatchPkg(String patchPath) {
        int ret = patchCheck(patchPath, SharePatchFileUtil.getMD5(new File(patchPath)));
        TinkerLog.i(TAG, "checkPatchPkg errCode:" + ret);
        return ret;
    }
}
