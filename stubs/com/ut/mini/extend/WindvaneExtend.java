// Stand-in for UT's WindVane extension (outside SDK): whether web pages' UT calls are bridged.
package com.ut.mini.extend;

public class WindvaneExtend {
    public static boolean sRegistered;

    public static void registerWindvane(boolean forceRegister) {
        sRegistered = true;
    }
}
