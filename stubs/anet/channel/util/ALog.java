// Stand-in for ANet's log (outside network SDK): whether it prints, and whether it writes through TLog.
package anet.channel.util;

public class ALog {
    private static boolean sPrintLog = true;
    private static boolean useTlog = true;

    public static void setPrintLog(boolean print) {
        sPrintLog = print;
    }

    public static boolean isPrintLog() {
        return sPrintLog;
    }

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }

    public static boolean isUseTlog() {
        return useTlog;
    }
}
