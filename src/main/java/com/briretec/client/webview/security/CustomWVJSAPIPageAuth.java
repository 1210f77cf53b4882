/*
 * JS API permission check that substitutes the page URL when a bridge call arrives without a
 * request source, then logs each allow or refuse decision at error level. needAuth records the URL
 * that apiAuthCheck later falls back on, so the two methods share state through mPageUrl.
 */
package com.briretec.client.webview.security;

import android.taobao.windvane.jsbridge.WVJsPreprocessor;
import android.taobao.windvane.webview.IWVWebView;
import android.text.TextUtils;

import com.taobao.diandian.util.AHLog;
import com.uc.alijkwebview.taobao.webview.CommonWVUCWebView;

public class CustomWVJSAPIPageAuth extends WVJsPreprocessor {

    /**
     * Holds the URL from the most recent needAuth call. It is null until then, and in that case no
     * fallback happens.
     */
    private String mPageUrl;
    @Override
    public boolean apiAuthCheck(String requestSource, String plugin, String method, String selfObj) {
        String checkSource = requestSource;
        if(TextUtils.isEmpty(checkSource) && !TextUtils.isEmpty(mPageUrl)){
            checkSource = mPageUrl;
        }

        boolean flag = super.apiAuthCheck(checkSource, plugin, method, selfObj);
        StringBuilder sb = new StringBuilder();
        sb.append(flag ? "allow " : "refuse ");
        sb.append(plugin);
        sb.append(".");
        sb.append(method);
        sb.append(" url=");
        sb.append(checkSource);
        AHLog.Loge("CustomWVJSAPIPageAuth", sb.toString());
        return flag;
    }

    @Override
    public boolean needAuth(IWVWebView wvWebview) {
        mPageUrl = wvWebview.getUrl();
        if(TextUtils.isEmpty(mPageUrl) && wvWebview instanceof CommonWVUCWebView){
            mPageUrl = ((CommonWVUCWebView)wvWebview).getFirstLoadUrl();
        }
        return super.needAuth(wvWebview);
    }
}
