/*
 * Finds a FlutterBridgeProvider through ServiceLoader once, lazily on the first get(), and caches
 * the result for the process. isFlutterAvailable is just a null check on that result.
 */
package com.briretec.flutter.api;

import androidx.annotation.Nullable;

import java.util.ServiceLoader;

/**
 * Flutter Bridge SPI 加载器。
 */
public final class FlutterBridgeLoader {
    private static final String TAG = "FlutterBridgeLoader";

    private static volatile FlutterBridgeProvider sInstance;
    private static volatile boolean sLoaded;

    private FlutterBridgeLoader() {
    }

    @Nullable
    public static FlutterBridgeProvider get() {
        if (!sLoaded) {
            synchronized (FlutterBridgeLoader.class) {
                if (!sLoaded) {
                    try {
                        ServiceLoader<FlutterBridgeProvider> loader = ServiceLoader.load(FlutterBridgeProvider.class);
                        // Only the first provider discovered is kept. A failure during discovery,
                        // including errors, leaves null, and sLoaded is still set, so the lookup
                        // is never retried.
                        for (FlutterBridgeProvider provider : loader) {
                            sInstance = provider;
                            break;
                        }
                    } catch (Throwable ignored) {
                        sInstance = null;
                    }
                    sLoaded = true;
                }
            }
        }
        return sInstance;
    }

    public static boolean isFlutterAvailable() {
        return get() != null;
    }
}
