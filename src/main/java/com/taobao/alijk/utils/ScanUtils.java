package com.taobao.alijk.utils;

import android.content.Context;

import com.briretec.llm.assistant.xupdate.hotpatch.PatchUpdater;

/**
 * Scan helpers of the inspection pages.
 */
public class ScanUtils {
    private ScanUtils() {
    }

    /** True when the scanned text is a hot-patch code, which is then handed to the patch updater. */
    public static boolean isHotPatchQrCode(Context context, String text) {
        return PatchUpdater.receivePathByQRCode(text);
    }
}
