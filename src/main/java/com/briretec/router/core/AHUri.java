/*
 * Parses a url string into scheme, authority, host, port, a normalized path, a decoded query map
 * and a fragment. It can also rebuild a final Uri from the part before '?' plus the current query
 * map and fragment. parse is the only way to create an instance. After that, the add and remove
 * methods change the query map and rebuild finalUri immediately. Otherwise finalUri is built
 * lazily on first read, so getFinalUrl and toString reflect the latest parameters.
 */
package com.briretec.router.core;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.util.RouteLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AHUri {
    private static final String TAG = "AHUri";

    private String originUrl;

    private String scheme;
    private String authority;
    private String host;
    private int port;
    private String path;
    private final Map<String, String> queryMap = new HashMap<>();
    private String fragment;

    private Uri finalUri;

    private AHUri() {
    }

    /**
     * Returns an empty string instead of throwing when decoding fails, for example on a malformed
     * escape such as '%zz'.
     */
    private static String decodeUTF8(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    public static AHUri parse(@NonNull String originUrl) {
        originUrl = originUrl.trim();

        AHUri uri;
        int index = originUrl.indexOf("?");
        if (index >= 0) {
            uri = parseUrlPartBeforeQuestionMark(originUrl.substring(0, index));

            String paramsPart = originUrl.substring(index + 1);
            index = paramsPart.indexOf("#");
            if (index >= 0) {
                uri.fragment = paramsPart.substring(index + 1);
                paramsPart = paramsPart.substring(0, index);
            }

            if (!TextUtils.isEmpty(paramsPart)) {
                Map<String, String> queryMap = new HashMap<>();
                String[] params = paramsPart.split("&");
                if (params != null) {
                    for (String param : params) {
                        try {
                            index = param.indexOf("=");
                            if (index >= 0) {
                                // Keys and values are decoded separately, and a repeated key keeps
                                // its last value.
                                queryMap.put(decodeUTF8(param.substring(0, index)),
                                        decodeUTF8(param.substring(index + 1)));
                            }
                        } catch (Exception e) {
                            RouteLog.e(TAG, "parse param error: " + e.getMessage());
                        }
                    }
                }

                if (!queryMap.isEmpty()) {
                    uri.queryMap.putAll(queryMap);
                }
            }
        } else {
            // Without a '?', the whole string, including any '#' part, goes to Uri.parse, and the
            // fragment field stays null.
            uri = parseUrlPartBeforeQuestionMark(originUrl);
        }
        uri.originUrl = originUrl;

        return uri;
    }

    @NonNull
    private static AHUri parseUrlPartBeforeQuestionMark(@NonNull String url) {
        AHUri uri = new AHUri();

        Uri originUri = Uri.parse(url);

        uri.scheme = originUri.getScheme();
        uri.authority = originUri.getAuthority();
        uri.host = originUri.getHost();
        uri.port = originUri.getPort();
        String path = originUri.getPath();
        // The path is normalized to have a leading '/' and no trailing '/'. For example,
        // 'flutter/home/' becomes '/flutter/home', and '/' becomes an empty string.
        if (path != null) {
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
        }
        uri.path = path;

        return uri;
    }

    /**
     * Rebuilds from the part of originUrl before '?', so the original query is replaced by
     * queryMap rather than duplicated. Entries are appended in HashMap iteration order, so
     * parameter order in the final url can differ from the input.
     */
    private void updateFinalUri() {
        int index = originUrl.indexOf("?");
        Uri.Builder builder;
        if (index >= 0) {
            builder = Uri.parse(originUrl.substring(0, index)).buildUpon();
        } else {
            builder = Uri.parse(originUrl).buildUpon();
        }

        if (!queryMap.isEmpty()) {
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        if (!TextUtils.isEmpty(fragment)) {
            builder.encodedFragment(fragment);
        }

        finalUri = builder.build();
    }

    public void addQueryParameter(String key, String value) {
        if(!TextUtils.isEmpty(key)) {
            queryMap.put(key.trim(), value);
            updateFinalUri();
        }
    }

    /**
     * Keys are stored as given, without the trimming that addQueryParameter applies. Values are
     * stored decoded and are encoded by the Uri builder.
     */
    public void addQueryParameters(Map<String, String> params) {
        if(params != null && !params.isEmpty()) {
            queryMap.putAll(params);

            updateFinalUri();
        }
    }

    @Nullable
    public String getAuthority() {
        return authority;
    }

    @NonNull
    public Uri getFinalUri() {
        if (finalUri == null) {
            updateFinalUri();
        }

        return finalUri;
    }

    @NonNull
    public String getFinalUrl() {
        return getFinalUri().toString();
    }

    @Nullable
    public String getFragment() {
        return fragment;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    @NonNull
    public String getOriginUrl() {
        return originUrl;
    }

    @Nullable
    public String getPath() {
        return path;
    }

    /**
     * Uri.getPort returns -1 when the url has no explicit port, so this value is -1 in that case.
     */
    @Nullable
    public int getPort() {
        return port;
    }

    /**
     * Returns the live map. Editing it directly does not rebuild finalUri, so a final url that was
     * already built keeps its old parameters.
     */
    @NonNull
    public Map<String, String> getQueryMap() {
        return queryMap;
    }

    @Nullable
    public String getQueryParameter(String key) {
        if(!TextUtils.isEmpty(key)) {
            return queryMap.get(key.trim());
        }

        return null;
    }

    @Nullable
    public String getScheme() {
        return scheme;
    }

    public void removeQueryParameter(String key) {
        if(!TextUtils.isEmpty(key)) {
            queryMap.remove(key.trim());
            updateFinalUri();
        }
    }

    @Override
    public String toString() {
        return "\n" +
                "AHUri{\n" +
                "originUrl='" + originUrl + '\'' + ",\n" +
                "scheme='" + scheme + '\'' + ",\n" +
                "authority='" + authority + '\'' + ",\n" +
                "host='" + host + '\'' + ",\n" +
                "port='" + port + '\'' + ",\n" +
                "path='" + path + '\'' + ",\n" +
                "queryMap=" + queryMap + ",\n" +
                "fragment=" + fragment + ",\n" +
                "finalUrl=" + getFinalUri() + ",\n" +
                '}';
    }
}
