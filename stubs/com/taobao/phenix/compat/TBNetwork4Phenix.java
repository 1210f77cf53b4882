// Stand-in for Phenix's network loader set-up (outside SDK): the Phenix stand-in fetches nothing, so there is no loader to install.
package com.taobao.phenix.compat;

import android.content.Context;

public class TBNetwork4Phenix {
    private static boolean sLoaderSetUp;
    private static boolean sMonitorSetUp;

    public static void setupHttpLoader(Context context) {
        sLoaderSetUp = true;
    }

    public static void setupQualityChangedMonitor() {
        sMonitorSetUp = true;
    }
}
