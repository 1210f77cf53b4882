/*
 * Reads and edits URL query strings through android.net.Uri: it appends one parameter, adds a ttid
 * parameter only when none is present, and extracts the host, one parameter, or every parameter as
 * decoded pairs or a map. It also has a substring helper and UTF-8 form encoding. Failures mostly
 * come back as null, an empty result or the unchanged input.
 */
package com.uc.alijkwebview.taobao.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.taobao.selvodor.GlobalConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JKUriUtil {
    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final String PARAMETER_SEPARATOR = "&";

    /**
     * Any empty argument returns url unchanged; otherwise the builder encodes the pair and appends
     * it even if key already exists.
     */
    public static String addQueryParameterToUrl(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    public static String addTtid2URI(String url) {
        try {
            // getTtidIndex gives -1 without a ttid key and a positive index with one, so only URLs
            // lacking it change; any exception leaves url as given.
            if (!TextUtils.isEmpty(url) && getTtidIndex(url) <= 0) {
                url = addQueryParameterToUrl(url, "ttid", GlobalConfig.getTTID());
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    public static final String getHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    return uri.getHost();
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the text between the first start and the next end after it, e.g. ("a[b]c", "[", "]")
     * gives "b"; null if either marker is missing.
     */
    public static final String getMidStr(String source, String start, String end) {
        int startIndex = source.indexOf(start);
        String result = null;
        if (startIndex == -1) {
            return null;
        }
        int from = startIndex + start.length();
        int endIndex = source.indexOf(end, from);
        if (endIndex != -1) {
            result = source.substring(from, endIndex);
        }
        return result;
    }

    /**
     * Later duplicates win: "?a=1&a=2" maps a to "2".
     */
    public static HashMap<String, String> getParametersFromUrl(String url) {
        HashMap<String, String> hashMap = new HashMap<>();
        for (Pair<String, String> pair : getQueryParameterList(url)) {
            hashMap.put(pair.first, pair.second);
        }
        return hashMap;
    }

    public static String getQueryParameter(String url, String key) {
        Uri uri;
        String value = null;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || (uri = Uri.parse(url)) == null) {
            return null;
        }
        try {
            value = uri.getQueryParameter(key);
        } catch (Exception ignored) {
        }
        return value;
    }

    public static List<Pair<String, String>> getQueryParameterList(String url) {
        ArrayList arrayList = new ArrayList();
        if (TextUtils.isEmpty(url)) {
            return arrayList;
        }
        // Splitting the still-encoded query keeps an encoded & or = inside a name or value from
        // acting as a separator.
        String query = Uri.parse(url).getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return arrayList;
        }
        for (String param : TextUtils.split(query, PARAMETER_SEPARATOR)) {
            if (!TextUtils.isEmpty(param)) {
                // A limit of 2 keeps further "=" in the value, so "a=b=c" yields ("a", "b=c"); a
                // bare "flag" has one part and is dropped.
                String[] keyValue = param.split(NAME_VALUE_SEPARATOR, 2);
                if (keyValue.length >= 2) {
                    arrayList.add(new Pair(Uri.decode(keyValue[0]), Uri.decode(keyValue[1])));
                }
            }
        }
        return arrayList;
    }

    private static int getTtidIndex(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (url.contains("&ttid=")) {
            return url.indexOf("&ttid=") + 1;
        }
        if (url.contains("?ttid=")) {
            return 1 + url.indexOf("?ttid=");
        }
        return -1;
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.toString();
            return "";
        }
    }
}
