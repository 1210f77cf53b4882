/*
 * Gives URLs an explicit scheme: dealScheme splits off any http/https prefix and query,
 * getRefererByUrl picks a scheme for the host from the value i.ft().cb returns, falling back to
 * the existing scheme or "http:", and the result is joined back onto the URL. The remaining
 * predicates classify strings only by prefix.
 */
package com.taobao.selvodor.utils;

import android.net.Uri;
import android.text.TextUtils;

import anet.channel.strategy.i;

public class DianUrlUtils {

    public static String dealScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String scheme = null;
        int index = url.indexOf("?");
        String newUrl = url;
        String schemeUrl = url;
        if (index != -1) {
            schemeUrl = url.substring(0, index);
        }
        if (isNetworkUrl(url)) {
            int pos = url.indexOf("//");
            scheme = url.substring(0, pos);
            url = url.substring(pos);
            index = url.indexOf("?");
            if (index != -1) {
                newUrl = url.substring(0, index);
            } else {
                newUrl = url;
            }
        }

        String refer = getRefererByUrl(newUrl, scheme);
        // A null here only happens for input without an http/https prefix when no host was found
        // or the lookup threw, so url is still the unchanged input.
        if (refer == null) {
            return url;
        }
        if (newUrl.startsWith("//")) {
            return refer + url;
        } else {
            boolean isNetworkUrl = schemeUrl.contains("://");
            return isNetworkUrl ? url : refer + "//" + url;
        }
    }


    public static String getRefererByUrl(String url, String scheme) {
        String host = getHost(url);
        if (host != null) {
            String refer;
            try {
                // Any failure in this lookup returns the caller's scheme unchanged, which may be
                // null.
                refer = i.ft().cb(host);
            } catch (Throwable e) {
                return scheme;
            }
            if (refer != null) {
                scheme = refer + ":";
            } else if (scheme == null) {
                scheme = "http:";
            }
        }
        return scheme;
    }

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int index = url.indexOf("?");
        if (index != -1) {
            url = url.substring(0, index);
        }

        // The "http" prefix is added only so Uri.parse can find a host; just the host is returned.
        if (url.startsWith("//")) {
            url = "http:" + url;
        } else if (!url.contains("://")) {   //没有scheme
            url = "http://" + url;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return null;
        }
        return uri.getHost();
    }

    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (isNetworkUrl(url) || url.startsWith("//"));
    }

    public static boolean isNetworkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
    }

    public static boolean isDianUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return isUrl(url) || url.toLowerCase().startsWith("taobaocoupon://");
    }

}
