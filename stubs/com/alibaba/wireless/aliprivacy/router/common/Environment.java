// Stand-in for the AliPrivacy SDK's environment (outside privacy SDK): the application context given at init.
package com.alibaba.wireless.aliprivacy.router.common;

import android.content.Context;

public class Environment {
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
