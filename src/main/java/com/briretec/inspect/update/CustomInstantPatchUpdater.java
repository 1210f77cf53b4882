/*
 * Connects the update framework's lifecycle to the Tinker patch manager. Patch data received in
 * onUpdate is logged and passed unchanged to the TinkerManager singleton.
 */
package com.briretec.inspect.update;

import com.alibaba.fastjson.JSONObject;
import com.taobao.diandian.util.AHLog;
import com.taobao.update.datasource.UpdateListener;
import com.taobao.update.framework.UpdateLifeCycle;
import com.uc.tinker.upgrade.TinkerManager;

public class CustomInstantPatchUpdater extends UpdateLifeCycle implements UpdateListener {

    /**
     * Empty body, so a patch listener passed here is neither stored nor called.
     */
    @Override
    public void patchProcessListener(PatchListener patchListener) {

    }

    @Override
    public void onUpdate(boolean debugMode, JSONObject updateData, String pullApkVersion) {
        AHLog.Logi("UpdateSdk.patch", "onUpdate:from=" + pullApkVersion + " data=" + updateData);
        TinkerManager.getInstance().onUpdate(debugMode, updateData, pullApkVersion);
    }
}
