// Stand-in for the mtop gateway SDK's log (outside): levels and the adapter that log lines go to.
package mtopsdk.common.util;

import mtopsdk.common.log.LogAdapter;

public class TBSdkLog {
    public enum LogEnable {
        VerboseEnable("V"), DebugEnable("D"), InfoEnable("I"), WarnEnable("W"), ErrorEnable("E"), NoneEnable("L");

        private final String logEnable;

        LogEnable(String logEnable) {
            this.logEnable = logEnable;
        }

        /** The level's letter, as the log adapters take it. */
        public String getLogEnable() {
            return logEnable;
        }
    }

    private static LogAdapter logAdapter;
    private static LogEnable logEnable = LogEnable.InfoEnable;
    private static boolean printLog;
    private static boolean tLogEnabled = true;

    public static void setLogAdapter(LogAdapter adapter) {
        logAdapter = adapter;
    }

    public static LogAdapter getLogAdapter() {
        return logAdapter;
    }

    public static void setLogEnable(LogEnable enable) {
        logEnable = enable;
    }

    public static boolean isLogEnable(LogEnable enable) {
        return enable.ordinal() >= logEnable.ordinal();
    }

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void setTLogEnabled(boolean enabled) {
        tLogEnabled = enabled;
    }
}
