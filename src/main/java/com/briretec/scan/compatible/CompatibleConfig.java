package com.briretec.scan.compatible;

import android.os.Build;

/**
 * Device checks for the scan page: automatic zoom needs camera zoom control (API 21 and up).
 */
public class CompatibleConfig {
    public boolean checkSupportAutoZoom() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
