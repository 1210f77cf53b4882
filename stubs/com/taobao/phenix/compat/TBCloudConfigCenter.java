// Stand-in for Phenix's cloud switches (outside SDK): no switch is fetched, so every feature is off and covers nothing.
package com.taobao.phenix.compat;

import android.content.Context;

public class TBCloudConfigCenter {
    private static final TBCloudConfigCenter INSTANCE = new TBCloudConfigCenter();

    public static TBCloudConfigCenter getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }

    public int getFeatureCoverage(int feature) {
        return 0;
    }
}
