// Stand-in for the UC web core's set-up class (outside SDK; the web core is a host): keeps the switch the app sets.
package com.uc.webview.export.extension;

import android.content.Context;

public class UCCore {
    private static boolean forbidHomoDisabler;

    public static void setForbidHomoDisabler(Context context, boolean forbid) {
        forbidHomoDisabler = forbid;
    }
}
