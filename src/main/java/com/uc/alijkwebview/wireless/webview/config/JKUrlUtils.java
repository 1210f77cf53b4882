/*
 * Static URL string helpers built on Uri.parse.
 */
package com.uc.alijkwebview.wireless.webview.config;

import android.net.Uri;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

public class JKUrlUtils {
    public static String getUrlWithoutQuery(String urlString) {
        if (!TextUtils.isEmpty(urlString)) {
            Uri uri = Uri.parse(urlString);
            return new StringBuffer().append(uri.getScheme()).append("://").append(uri.getHost()).append(uri.getPath()).toString();
        }
        return null;
    }

    public static String formatUrlIfNeeded(String url, String schemeIfNoValid) {
        return url == null ? null : (!url.startsWith("//") || TextUtils.isEmpty(schemeIfNoValid) ? url : new StringBuilder().append(schemeIfNoValid).append(":").append(url).toString());
    }
    
	/**
	 * Returns the URL's scheme, or defaultUrl when the URL is empty, has no scheme or fails to
	 * parse.
	 */
	public static String getScheme(String url, String defaultUrl) {
		String newStr = defaultUrl;
		try {
			if (TextUtils.isEmpty(url)) {
				newStr = defaultUrl;
			} else {
				Uri currentUri = Uri.parse(url);
				if (currentUri != null && currentUri.getScheme() != null) {
					newStr = currentUri.getScheme();
				} else {
					newStr = defaultUrl;
				}
			}
		} catch (Exception e) {
			TaoLog.i("webview.configUtil.getScheme()", e.getMessage());
		}
		return newStr;
	}
}
