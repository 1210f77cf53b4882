// Stand-in for Phenix's scheduler set-up (outside SDK): keeps the two switches.
package com.taobao.phenix.compat;

public class TBScheduler4Phenix {
    public static boolean sUseNewThreadModel;
    public static boolean sUseCentralScheduler;

    public static void setupScheduler(boolean useNewThreadModel, boolean useCentralScheduler) {
        sUseNewThreadModel = useNewThreadModel;
        sUseCentralScheduler = useCentralScheduler;
    }
}
