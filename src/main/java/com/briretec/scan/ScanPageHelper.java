/*
 * Keeps one process-wide scan page provider, which starts as IScanProvider.DEF, and asks it to
 * build the Intent for a requested scan page type.
 */
package com.briretec.scan;

import android.content.Context;
import android.content.Intent;

public class ScanPageHelper {
    private static IScanProvider mScanProvider = IScanProvider.DEF;

    public static void initScanPageHelper(IScanProvider scanProvider) {
        // A null provider is ignored, so the previous one stays in place.
        if (scanProvider != null) {
            mScanProvider = scanProvider;
        }
    }

    public static Intent getRealScanPageIntent(Context context, @ScanRealPageType String scanPageType) {
        if (mScanProvider == null) {
            return null;
        }
        return mScanProvider.provideRealScanPageIntent(context, scanPageType);
    }
}
