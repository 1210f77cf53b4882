/*
 * Checks URLs against the configured host list or a fixed set of domain substrings, and opens URLs
 * outside the app through an ACTION_VIEW intent.
 */
package com.uc.alijkwebview.taobao.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.diandian.util.AHLog;

import java.util.List;

public class JKWebUtil {
    private static final String TAG = "JKWebUtil";

    private JKWebUtil() {}

    /**
     * 判断是否是白名单中的域名
     */
    public static boolean isJKUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        // The list comes from JKUrlHostWhitelistUtil, which returns null when the config is
        // missing or empty.
        List<String> whitelist = JKUrlHostWhitelistUtil.getHostWhitelist();
        //配置为空或者白名单个数小于1时默认返回true
        if (whitelist == null || whitelist.size() < 1) {
            return true;
        }
        //防止网址前后带白空格
        url = url.trim();
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Exact host match: "m.a.com" does not match an entry "a.com", and a URL without a host
        // gives a null host that matches no entry.
        return whitelist.contains(host);
    }

    /**
     * 判断是否是指定平台的域名
     */
    public static boolean isTaoXiUrl(String url) {
        // A URL with no parsable host counts as outside the platform.
        Uri uri = Uri.parse(url);
        if (uri == null || uri.getHost() == null) {
            return false;
        }

        String host = uri.getHost();
        // Substring match, so any host containing one of these strings matches, including
        // subdomains.
        return host != null && (
                host.contains("taobao.com") ||
                        host.contains("tmall.com") ||
                        host.contains("etao.com") ||
                        host.contains("alipay.com") ||
                        host.contains("internal-corp.example") ||
                        host.contains("tb.cn") ||
                        host.contains("tdd.la")
        );
    }

    /**
     * 外部跳转打开系统浏览器
     */
    public static void sendOutUrl(Context context, String url) {
        try {
            final Intent start = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(start);
        } catch (android.content.ActivityNotFoundException e) {
            AHLog.Loge("SelvodorUrlFilter", "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
        } catch (SecurityException ignore) {
            AHLog.Loge("SelvodorUrlFilter", "shouldOverrideUrlLoading: SecurityException, url=" + url);
        }
    }

}
