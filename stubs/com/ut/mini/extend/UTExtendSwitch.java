// Stand-in for UT's extension switches (outside tracking SDK): flags only.
package com.ut.mini.extend;

public class UTExtendSwitch {
    public static boolean bJTrackExtend = true;
    public static boolean bTlogExtend = true;
    public static boolean bWindvaneExtend = true;
    public static boolean bOaidEnable = true;

    public static void setOaidEnable(boolean enable) {
        bOaidEnable = enable;
    }
}
