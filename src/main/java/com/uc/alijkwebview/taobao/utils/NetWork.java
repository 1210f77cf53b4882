/*
 * Reduces the active network to one of three labels. It returns none when there is no context, no
 * ConnectivityManager or no active network, or when that network is not connected. It returns wifi
 * for a Wi-Fi connection and mobile for every other connected type, so ethernet also reports
 * mobile.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the device is on, for web statistics. */
public class NetWork {
    public static final String CONN_TYPE_NONE = "none";
    public static final String CONN_TYPE_WIFI = "wifi";
    public static final String CONN_TYPE_MOBILE = "mobile";

    public static String getNetConnType(Context context) {
        if (context == null) {
            return CONN_TYPE_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONN_TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? CONN_TYPE_WIFI : CONN_TYPE_MOBILE;
    }
}
