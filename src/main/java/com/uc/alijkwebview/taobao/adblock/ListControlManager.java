/*
 * Decides whether a domain appears in a list read from SettingProvider under the given key, with
 * entries separated by "^^". Each entry is an exact domain, a "*"-prefixed suffix pattern matched
 * at label boundaries, or a "*"-suffixed prefix pattern matched the same way.
 */
package com.uc.alijkwebview.taobao.adblock;

import androidx.annotation.NonNull;

public class ListControlManager {
    public static boolean isResourceAccessible(@NonNull String urlType, String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }
        String list = SettingProvider.getString(urlType);
        // An unset key reads as "", which splits into one empty entry; the length check below
        // skips it, so the result is false.
        String[] urls = Utils.splitStringUsingSubstr(list, "\\^\\^");
        for (String url : urls) {
            url = url.trim();
            if (url.length() > 2) {
                if (url.startsWith("*")) {
                    String u = Utils.substr(url, 1);
                    if (!u.startsWith(".")) {
                        u = "." + u;
                    }
                    // Drops one leading label per pass: with u ".example.com" and domain
                    // "ads.example.com", d goes from ".ads.example.com" to ".example.com" and
                    // matches, and the bare domain "example.com" also matches.
                    String d = "." + domain;
                    int index = 0;
                    while (index != -1) {
                        if (u.equals(d)) {
                            return true;
                        }
                        index += 1;
                        index = d.indexOf('.', index);
                        if (index != -1) {
                            d = Utils.substr(d, index);
                            // d now starts at the found dot
                            index = 0;
                        }
                    }
                } else if (url.endsWith("*")) {
                    String u = Utils.substr(url, 0, url.length() - 1);
                    if (!u.endsWith(".")) {
                        u = u + ".";
                    }
                    // Drops one trailing label per pass: entry "cdn.example*" gives u
                    // "cdn.example.", and d "cdn.example.com." is cut at index 11 to
                    // "cdn.example.", which matches.
                    String d = domain + ".";
                    int index = d.length() - 1;
                    while (index != -1 && index > 0) {
                        if (u.equals(d)) {
                            return true;
                        }
                        index -= 1;
                        index = d.lastIndexOf('.', index);
                        if (index != -1) {
                            d = Utils.substr(d, 0, index + 1);
                        }
                    }
                } else if (url.equals(domain)) {
                    return true;
                }
            }
        }
        return false;
    }
}
