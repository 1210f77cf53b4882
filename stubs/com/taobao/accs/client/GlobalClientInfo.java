// Stand-in for the ACCS push SDK's global client info (outside push gateway): the application context.
package com.taobao.accs.client;

import android.content.Context;

public class GlobalClientInfo {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
