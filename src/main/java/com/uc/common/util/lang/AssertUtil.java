package com.uc.common.util.lang;

import android.util.Log;

/**
 * Reports a broken expectation: logs it with the caller's stack, and does not throw.
 */
public class AssertUtil {
    private static final String TAG = "AssertUtil";

    public static void fail(String message) {
        Log.e(TAG, message, new AssertionError(message));
    }

    public static void mustOk(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }
}
