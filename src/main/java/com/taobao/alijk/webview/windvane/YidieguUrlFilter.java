/*
 * Intercepts URLs a web view is about to load and returns true when it has handled them itself, or
 * false to let the page load normally. filtrate sends app-scheme URLs to AHRouter and mailto:/tel:
 * links to the system. customFilter then matches host and path: on the four listed hosts it
 * redirects to in-app pages or the configured home URL. A specific payment URL becomes a
 * JKMtopWVPluginPayEvent on EventBus, login hosts start the login flow, and one dialog page is
 * dropped.
 */
package com.taobao.alijk.webview.windvane;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.briretec.router.core.AHRouter;
import com.taobao.alijk.eventBus.JKMtopWVPluginPayEvent;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.storage.FilterConditionStorage;
import com.taobao.selvodor.utils.JKOrangeUrlUtil;
import com.taobao.diandian.util.TaoLog;
import com.taobao.login4android.Login;
import com.uc.alijkwebview.taobao.utils.IUrlFilter;
import com.uc.webview.export.WebView;

import de.greenrobot.event.EventBus;

public class YidieguUrlFilter implements IUrlFilter {
    public static final String TAG = "SelvodorUrlFilter";
    private static final String ORDER_DETAIL_URL = "order_detail_url";

    @Override
    public boolean filtrate(WebView webView, @NonNull Context context, @NonNull String url) {
        if (context == null || url == null) {
            return false;
        }
        // A plain prefix test on the raw string, so any URL beginning with these letters goes to
        // AHRouter, not only an exact scheme.
        if (url.startsWith("akdoctor") || url.startsWith("selvodor")) {
            AHRouter.open(context, url);
            return true;
        }
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            sendOutUrl(context, url);
            return true;
        }
        return customFilter(webView, context, url);
    }

    /**
     * Hands a URL to whatever app handles ACTION_VIEW; a missing handler or a SecurityException is
     * logged and swallowed, so filtrate still reports the URL as handled.
     */
    public static void sendOutUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TaoLog.Loge(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
        } catch (SecurityException e2) {
            TaoLog.Loge(TAG, "shouldOverrideUrlLoading: SecurityException, url=" + url);
        }
    }

    private boolean customFilter(WebView webView, @NonNull Context context, @NonNull String url) {
        if (context == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        // URLs without a host are left to the web view.
        if (host == null) {
            return false;
        }
        if (host.equals("m.taobao.com") || host.equals("m.tmall.com") || host.equals("h5.m.taobao.com") || host.equals("h5.m.tmall.com")) {
            if ("/".equals(path) || TextUtils.isEmpty(path)) {
                // A bare host root is replaced by the configured home URL in the same web view,
                // unless that home URL is on one of these hosts, in which case false lets the
                // requested page load.
                String tmallUrl = FilterConditionStorage.getInstance().getTmallUrl();
                try {
                    String homeHost = Uri.parse(tmallUrl).getHost();
                    if (homeHost.equals("m.taobao.com") || homeHost.equals("m.tmall.com") || homeHost.equals("h5.m.taobao.com") || homeHost.equals("h5.m.tmall.com")) {
                        return false;
                    }
                    // A null web view or a parse failure ends in the empty catch, and the URL is
                    // still reported as handled.
                    webView.loadUrl(FilterConditionStorage.getInstance().getTmallUrl());
                } catch (Exception e) {
                }
                TaoLog.Logw(TAG, "url not support:" + url + " redirect to home");
                return true;
            } else if (host.equals("h5.m.taobao.com") && path.equals("/hongbao/index.html")) {
                Util.openSelvodor(context, FilterConditionStorage.getInstance().getTmallUrl(), false);
                TaoLog.Logw(TAG, "url not support:" + url + " redirect to home");
                return true;
            } else if ("/awp/base/cart.htm".equals(path) || "/mlapp/cart.html".equals(path) || "/cart/index.htm".equals(path) ) {
                boolean hasCartFrom = !TextUtils.isEmpty(uri.getQueryParameter("cartFrom"));
                if (hasCartFrom) {
                    Util.openSelvodor(context, url, false);
                } else {
                    Intent intent = new Intent();
                    intent.setClassName(context.getApplicationContext().getPackageName(), "com.taobao.alijk.activity.ShopCarActivity");
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                return true;
            } else if (path.startsWith("/mlapp/odetail.htm")) {
                Util.openSelvodor(context, url, false);
                return true;
            } else if (path.startsWith("/mlapp/olist.htm")) {
                Intent intent = new Intent();
                intent.setClassName(context.getApplicationContext().getPackageName(), "com.taobao.alijk.activity.MyOrderActivity");
                intent.putExtra("order_type", 1);
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        }
        if (host.equals("maliprod.alipay.com") && path.equals("/w/trade_pay.do")) {
            String tradeNo = uri.getQueryParameter("alipay_trade_no");
            String returnUrl = uri.getQueryParameter("return_url");
            String payOrderId = uri.getQueryParameter("pay_order_id");
            boolean noPayPhase = TextUtils.isEmpty(uri.getQueryParameter("payPhaseId"));
            // Handled only when there is no payPhaseId, all three ids are present and the view is
            // a WVUCWebView; otherwise the payment page loads normally.
            if (noPayPhase && !TextUtils.isEmpty(tradeNo) && !TextUtils.isEmpty(returnUrl) && !TextUtils.isEmpty(payOrderId) && webView != null && (webView instanceof WVUCWebView)) {
                ((WVUCWebView) webView).getJsObject("SelvodorPayPlugin");
                JKMtopWVPluginPayEvent payEvent = new JKMtopWVPluginPayEvent();
                payEvent.tradeNo = tradeNo;
                // The configured order detail URL is a format string, so a template
                // ".../detail?id=%s" with payOrderId "123" gives ".../detail?id=123".
                payEvent.backUrl = String.format(JKOrangeUrlUtil.getInstance().getUrl(ORDER_DETAIL_URL), payOrderId);
                EventBus.getDefault().post(payEvent);
                return true;
            }
        }
        // Any URL on these login hosts, whatever its path, starts login and is not loaded.
        if ((host.equals("login.tmall.com") || host.equals("login.m.taobao.com") || host.equals("login.taobao.com") || host.equals("login.wapa.taobao.com"))) {
            Login.login(true);
            TaoLog.Logw(TAG, "callLogin");
            return true;
        } else if (host.equals("wap.ww.taobao.com") && "/ww/ad_ww_dialog.htm".equals(path)) {
            return true;
        } else {
            return false;
        }
    }
}
