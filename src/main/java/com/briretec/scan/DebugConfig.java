/*
 * Holds a process-wide debug flag that BarcodeScanner.enableDebug sets and isDebuggable reads.
 */
package com.briretec.scan;

public class DebugConfig {

    private static boolean debuggable = false;

    public static void enableDebug(boolean enable){
        debuggable = enable;
    }

    public static boolean isDebuggable(){
        return debuggable;
    }

}
