/*
 * Static helpers that pull the host, scheme or host plus path out of URL strings using Android's
 * Uri parser, add a scheme to scheme-relative URLs, and guess whether an http(s) link points at an
 * HTML page. Parse failures are logged and turned into a fallback value instead of being thrown.
 * The fallback is an empty string or the caller's default, so the whitelist lookup can treat an
 * empty host as no match.
 */
package com.taobao.alijk.webview.whitelist;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.diandian.util.TaoLog;

/**
 * Url工具类
 */
public class TMUrlUtils {
	
	/**
	 * Used only by isHtml; the other helpers log under TMWebConfigUtil.TAG plus the method name.
	 */
	private static String TAG = "TMUrlUtils";
	
    /**
     * 格式化URL（如果有需要的话，补齐前缀）
     * @param schema preferable schema
     * @return 如果不存在前缀，补齐
     */
    public static String formatUrlIfNeeded(String url, String schema) {
        if (url == null) {
            return null;
        }
        // 处理默认prefix
        if (url.startsWith("//")) {
            if (!TextUtils.isEmpty(schema)) {
                url = schema + ":" + url;
            }
        }
        return url;
    }

    /**
     * 根据URL获取Host
     *
     * @param url
     * @return host
     */
    public static String getHostByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = "";
        try {
            Uri uri = Uri.parse(url);
            // A URL without an authority, such as "about:blank", has a null host and yields the
            // empty string.
            if (uri != null && uri.getHost() != null) {
                host = uri.getHost();
            }
        } catch (Exception e) {
            TaoLog.Logi(TMWebConfigUtil.TAG + "getHostByUrl()", e.getMessage());
        }
        return host;
    }

    /**
     * 根据URL获取Scheme
     * @param url
     * @return scheme
     */
    public static String getScheme(String url, String defaultValue) {
        if (TextUtils.isEmpty(url)) {
            return defaultValue;
        }
        // The default is also returned when the URL parses but has no scheme, e.g. "//a.com/p" or
        // a bare path.
        String scheme = defaultValue;
        try {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getScheme() != null) {
                scheme = uri.getScheme();
            }
        } catch (Exception e) {
            TaoLog.Logi(TMWebConfigUtil.TAG + "getScheme()", e.getMessage());
        }
        return scheme;
    }

    /**
     * 根据URL获取Host和Path
     *
     * @param url
     * @return host + path
     */
    public static String getHostAndPathByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String hostAndPath = "";
        try {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getHost() != null) {
                hostAndPath = uri.getHost() + uri.getPath();
                TaoLog.Logd(TMWebConfigUtil.TAG + "getHostAndPathByUrl()", "uri.getPath()=" + hostAndPath);
            }
        } catch (Exception e) {
            TaoLog.Logi(TMWebConfigUtil.TAG + "getHostAndPathByUrl()", e.getMessage());
        }
        return hostAndPath;
    }

    /**
     * 根据路径判断是否html页面
     * <p/>
     * http(s)链接中，路径为空或/，或以.htm/.html/.php结尾，或最后一个/后不含.，均视为html页面
     */
    public static boolean isHtml(String url) {
        // 先判断一些协议库不支持的特殊url
        if (TextUtils.isEmpty(url) || url.startsWith("javascript")) {
            return false;
        }
        if (TextUtils.isEmpty(url) || url.contains("??")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!(uri.getScheme() != null && uri.getScheme().startsWith("http")) || TextUtils.isEmpty(uri.getHost())) {
            return false;
        } else {
            // split path
            if (TextUtils.isEmpty(path) || "/".equals(path)) {
                // path not found only host, it is html
                return true;
            }
            // Paths ending in .htm, .html or .php fall through to true; otherwise the last segment
            // decides: "/item/detail" gives "detail", which has no dot, so true, while
            // "/img/logo.png" gives "logo.png", so false.
            if (!(path.endsWith(".htm") || path.endsWith(".html") || path.endsWith(".php"))) {
                // 不存在html后缀，查看url中是否存在.符号
                int index = path.lastIndexOf("/");
                if (index != -1) {
                    path = path.substring(index + 1);
                    if (path == null || !path.contains(".")) {
                        // 最后一段路径不含.，按html处理
                        TaoLog.Logd(TAG, "special Html hit: " + url);
                    } else {
                        return false;
                    }
                } else {
                    // 没有找到/，返回false
                    return false;
                }
            }
            return true;
        }
    }
}
