// Stand-in for the APM monitor's logger switch (outside SDK): keeps the debug flag.
package com.taobao.monitor.logger;

public class Logger {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
