/*
 * Loads the native auth library on class load and declares one native call.
 */
package com.drarorel.android.auth;

public class Auth {
    static {
        System.loadLibrary("auth");
    }

    public native static byte[] nativeCreateRequest(Object context, String code, long flag);
}
