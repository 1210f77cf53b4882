/*
 * Loads the allowed WebView host list from a remote config entry as a comma-separated string and
 * caches it in a static list. JKWebUtil.isJKUrl reads it to decide whether a URL's host is
 * permitted.
 */
package com.uc.alijkwebview.taobao.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.briretec.client.config.provider.ConfigHelper;
import com.taobao.diandian.util.AHLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 域名白名单解析工具类
 */
public class JKUrlHostWhitelistUtil {

    private static final String TAG = "JKUrlHostWhitelistUtil";

    /**
     * Cached only once a non-empty list has been parsed, so a missing config is fetched again on
     * every call.
     */
    private static List<String> sHostWhitelist;
    private JKUrlHostWhitelistUtil() {}


    @Nullable
    public static List<String> getHostWhitelist() {
        try {
            // A cached non-empty list is returned without reading the config.
            if (sHostWhitelist != null && sHostWhitelist.size() > 0) {
                return sHostWhitelist;
            }

            String group = "briretec_webconfig";
            String key = "briretec_webview_host";
            String whitelist = "";
            whitelist = ConfigHelper.getConfig(group, key);
            if (!TextUtils.isEmpty(whitelist)) {
                // "a.com, b.com" becomes ["a.com", "b.com"] after trimming; a trailing comma adds
                // no entry because split drops trailing empty strings.
                String[] hostArr = whitelist.split(",");
                if (hostArr != null && hostArr.length > 0) {
                    sHostWhitelist = new ArrayList<String>();
                    for (String str : hostArr) {
                        sHostWhitelist.add(str.trim());
                    }
                    return sHostWhitelist;
                }
            }
        } catch (Exception e) {
            AHLog.Loge(TAG, "getHostWhitelist error: " + e.getMessage());
        }
        // Null means there is no usable config or reading it threw.
        return null;
    }

}
