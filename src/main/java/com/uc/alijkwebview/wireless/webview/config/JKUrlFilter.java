/*
 * Decides whether a URL about to load should be handed out of the webview. mailto:, tel: and .apk
 * links go to JKWebUtil.sendOutUrl and return true; a null context or URL, and every other URL,
 * returns false.
 */
package com.uc.alijkwebview.wireless.webview.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.taobao.utils.IUrlFilter;
import com.uc.alijkwebview.taobao.utils.JKWebUtil;
import com.uc.webview.export.WebView;

public class JKUrlFilter implements IUrlFilter {
    public static final String TAG = "JKUrlFilter";

    @Override
    public boolean filtrate(WebView webView, Context context, String url) {
        if (context == null || url == null) {
            return false;
        } else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            JKWebUtil.sendOutUrl(context,url);
            return true;
        } else {
            try {
                Uri mUri = Uri.parse(url);
                if (mUri == null || TextUtils.isEmpty(mUri.getPath()) || !mUri.getPath().endsWith(".apk")) {
                    return false;
                }
                JKWebUtil.sendOutUrl(context,url);
                // After an .apk link is sent out, the page steps back in history if it can.
                // Otherwise the browser activity is finished; any other context simply returns
                // true.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else if (!(context instanceof BrowserActivity)) {
                    return true;
                } else {
                    ((BrowserActivity) context).finish();
                    return true;
                }
            } catch (Throwable e) {
                // Parse or navigation errors are logged, and the URL is not consumed.
                e.printStackTrace();
                return false;
            }
        }
    }
}
