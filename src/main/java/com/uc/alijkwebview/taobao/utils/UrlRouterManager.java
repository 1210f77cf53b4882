/*
 * Holds one process-wide URL router delegate and passes both openUrl variants on to it. Until a
 * delegate is set, opening a URL does nothing.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;

import java.util.Map;

public class UrlRouterManager {

    private static IUrlRouterDelegate mUrlRouterDelegate;

    public static IUrlRouterDelegate getUrlRouterDelegate() {
        return mUrlRouterDelegate;
    }

    public static void openUrl(Context context, String url) {
        if (mUrlRouterDelegate != null) {
            mUrlRouterDelegate.openUrl(context, url);
        }
    }

    /**
     * The first delegate set here stays for the life of the process. Later calls are ignored,
     * including calls with null, so the delegate cannot be replaced or cleared.
     */
    public static void setUrlRouterDelegate(IUrlRouterDelegate delegate) {
        if (mUrlRouterDelegate == null) {
            mUrlRouterDelegate = delegate;
        }
    }

    public static void openUrl(Context context, String url, Map<String, String> bundle) {
        if (mUrlRouterDelegate != null) {
            mUrlRouterDelegate.openUrl(context, url, bundle);
        }
    }
}
