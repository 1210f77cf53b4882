/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and on
 * what kind of connection. A null context or a missing service is treated as offline.
 */
package com.taobao.diandian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers read from ConnectivityManager.
 */
public class NetWork {

    private NetWork() {
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" (or the mobile subtype name), or "none" when offline. */
    public static String getNetConnType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected network that is not wifi lands here. For example, a cellular link whose
        // subtype is "LTE" returns "LTE", and one with an empty subtype returns "mobile".
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.isEmpty() ? "mobile" : subtype;
    }
}
