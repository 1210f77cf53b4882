/*
 * Holds one static IProxy; getProxy returns null until registerProxy runs.
 */
package com.alibaba.android.resourcelocator;

public class ProxyFactory {
    private static IProxy instance;

    public static IProxy getProxy() {
        return instance;
    }

    public static void registerProxy(IProxy proxy) {
        instance = proxy;
    }
}
