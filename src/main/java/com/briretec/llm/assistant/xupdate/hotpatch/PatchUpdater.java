package com.briretec.llm.assistant.xupdate.hotpatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.tinker.upgrade.Constants;
import com.uc.tinker.upgrade.TinkerManager;

/** Takes a hot patch from a scanned QR code whose text is the patch info JSON. */
public final class PatchUpdater {
    private PatchUpdater() {
    }

    /**
     * Returns true when the text is patch info (a JSON object with patchUrl, httpsUrl or
     * rollback) and hands it to Tinker; any other text is left to the caller.
     */
    public static boolean receivePathByQRCode(String text) {
        JSONObject info;
        try {
            info = JSON.parseObject(text);
        } catch (Exception e) {
            return false;
        }
        if (info == null || !(info.containsKey("patchUrl") || info.containsKey("httpsUrl") || info.containsKey("rollback"))) {
            return false;
        }
        TinkerManager.getInstance().onUpdate(true, info, Constants.FROM_SCAN);
        return true;
    }
}
