// Stand-in for the ACCS push SDK's process helper (outside push gateway).
package com.taobao.accs.utl;

import android.app.Application;
import android.content.Context;

public class UtilityImpl {
    /** The main process is the one named after the package. */
    public static boolean isMainProcess(Context context) {
        String process = Application.getProcessName();
        return process == null || process.equals(context.getPackageName());
    }
}
