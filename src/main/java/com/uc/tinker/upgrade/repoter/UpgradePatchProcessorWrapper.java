/*
 * Replaces Tinker's upgrade patch step with a switch. While an AbstractPatch is attached, tryPatch
 * hands the whole job to it; otherwise the inherited UpgradePatch logic runs. Each attempt is
 * logged first either way.
 */
package com.uc.tinker.upgrade.repoter;

import android.content.Context;

import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.PatchResult;
import com.uc.tinker.upgrade.monitor.PatchMonitor;

public class UpgradePatchProcessorWrapper extends UpgradePatch {

    private static final String TAG = "UpgradePatchProcessorWrapper";

    /**
     * Written under the instance lock by attach and detach. Null selects the inherited tryPatch.
     */
    private AbstractPatch mUpgradePatchInner = null;

    public synchronized void attach(AbstractPatch patchImp) {
        mUpgradePatchInner = patchImp;
    }

    public synchronized void detach() {
        mUpgradePatchInner = null;
    }

    @Override
    public boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult) {
        PatchMonitor.log(TAG, "tryPatch", null, "patchResult:" + patchResult);
        if (null == mUpgradePatchInner) {
            return super.tryPatch(context, tempPatchPath, patchResult);
        } else {
            return mUpgradePatchInner.tryPatch(context, tempPatchPath, patchResult);
        }
    }
}
