// Stand-in for the PHA container SDK (outside code, a host): the SDK entry; keeps the application, adapter and config provider.
package com.taobao.pha.core;

import android.app.Application;

public class PHASDK {
    private static Application sContext;
    private static PHAAdapter sAdapter;
    private static IConfigProvider sConfigProvider;

    public static void setup(Application context, PHAAdapter adapter, IConfigProvider configProvider) {
        sContext = context;
        sAdapter = adapter;
        sConfigProvider = configProvider;
    }

    public static boolean isInitialized() {
        return sAdapter != null;
    }

    public static PHAAdapter adapter() {
        return sAdapter;
    }

    public static Application context() {
        return sContext;
    }
}
