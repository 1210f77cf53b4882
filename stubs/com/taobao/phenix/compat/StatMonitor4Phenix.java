// Stand-in for Phenix's flow statistics (outside SDK): keeps the sampling set-up; no image flows here.
package com.taobao.phenix.compat;

import android.content.Context;

public class StatMonitor4Phenix {
    public static int sCoverage;
    public static int sMinSize;

    public static void setupFlowMonitor(Context context, TBNetworkAnalyzer analyzer, int coverage, int minSize) {
        sCoverage = coverage;
        sMinSize = minSize;
    }
}
