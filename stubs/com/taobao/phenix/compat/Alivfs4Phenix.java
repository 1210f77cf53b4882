// Stand-in for Phenix's disk cache set-up (outside SDK): nothing is fetched, so nothing is cached on disk.
package com.taobao.phenix.compat;

public class Alivfs4Phenix {
    private static boolean sSetUp;

    public static void setupDiskCache() {
        sSetUp = true;
    }
}
