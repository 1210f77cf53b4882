/*
 * Web view client that turns page lifecycle events into numeric messages for a UrlFilter and
 * decides which URLs leave the web view. Page start sends 400, page finish sends 401 with the URL
 * in obj, and errors send 402 with the code in arg1, each only when a filter is set. Navigation
 * checks app schemes first, then mailto and tel, then the filter, and only then the parent class
 * k. On certificate errors, a SslDialog opens when an Activity hosts the view, and the user's
 * choice is logged and passed to the SslErrorHandler.
 */
package com.taobao.alijk.webview.oldwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.taobao.windvane.webview.k;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.briretec.router.core.AHRouter;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.NativeWebView.UrlFilter;
import com.taobao.mobile.dipei.util.TBDialog;
import com.taobao.statistic.TBS;

public class CommonWebViewClient extends k {

    protected UrlFilter filter;

    protected String filtedUrl;

    public CommonWebViewClient(Context context, UrlFilter filter) {
        super(context);
        this.filter = filter;
    }

    /**
     * 页面结束
     *
     * @param view webview
     * @param url  url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        TaoLog.Logd("CommonWebView", "onPageFinished");
        Message msg = Message.obtain();
        msg.obj = url;
        /**网页加载结束*/
        msg.what = 401;
        if (filter != null) {
            filter.notifyParent(msg);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        TaoLog.Logd("CommonWebView", "onPageStarted");
        Message msg = Message.obtain();
        msg.what = 400;
        if (filter != null) {
            filter.notifyParent(msg);
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Always resends the form data without asking the user.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        resend.sendToTarget();
    }

    /**
     * 请求出错
     *
     * @param view        View
     * @param errorCode   错误码
     * @param description 描述
     * @param failingUrl  错误url
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // Error -400 is treated as a link to open outside the view. The failing URL goes to an
        // ACTION_VIEW intent, and the host gets 401 as if the page had finished, instead of 402.
        if (errorCode == -400) {
            final Uri uri = Uri.parse(failingUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 在新启动的Activity要加上Intent.FLAG_ACTIVITY_NEW_TASK标识
            if (!(view.getContext() instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            view.getContext().startActivity(intent);
            Message msg = Message.obtain();
            msg.what = 401;
            if (filter != null) {
                filter.notifyParent(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 402;
            msg.arg1 = errorCode;
            if (filter != null) {
                filter.notifyParent(msg);
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
        TaoLog.Logd("CommonWebView", "onReceivedError: " + errorCode + " " + description);
        // Every error except -2 (WebViewClient.ERROR_HOST_LOOKUP) is reported to TBS with its
        // code, description and URL.
        if (errorCode != -2)
            TBS.Ext.commitEvent("Webview", 4, "Core_Webview", "Fail", "code:" + errorCode + ",desc:" + description, new String[]{"url=" + failingUrl});
    }

    /**
     * 拦截处理
     *
     * @param view View
     * @param url  返回的url
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        TaoLog.Logd("taobao", "webview filterUrl :" + url);

        // The prefix checks are case sensitive. Both branches return true, so the web view never
        // loads these URLs itself, and a missing handler app for mailto or tel is only logged.
        if (url.startsWith("akdoctor") || url.startsWith("selvodor")) {
            //阿里健康内部协议处理
            AHRouter.open(view.getContext(), url);
            return true;
        } else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                TaoLog.Loge("CommonWebViewClient", "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
            }
            return true;
        }
        // A filter that returns true and a filter that throws both count as handled, so the URL is
        // not loaded. With no filter, the decision goes to the parent class.
        try {
            if (filter != null) {
                //如果过滤成功,则不再处理
                if (filter.filtrate(url)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        TaoLog.Logi("", "webview shouldInterceptRequest");

        // filtrate runs for every resource request, but its result is ignored here; the response
        // always comes from the parent class.
        if (filter != null) {
            filter.filtrate(url);
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        //HTTPS证书错误时弹框由用户选择是否继续
        if (view.getRootView().getContext() instanceof Activity) {
            Activity activity = (Activity) view.getRootView().getContext();
            final SslDialog dialog = new SslDialog(activity, "警告", "您访问的网址的安全证书不受信任，是否继续?", handler, view.getUrl());
            dialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.proceed();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Keeps the SslErrorHandler and page URL so each choice is logged to TBS as doProceed-<url> or
     * doCanceled-<url> before it reaches the handler.
     */
    class SslDialog extends TBDialog {
        private SslErrorHandler mHandler;
        private String mUrl;

        public SslDialog(Activity activity, String title, String message, SslErrorHandler handler, String url) {
            super(activity, title, message);
            mHandler = handler;
            mUrl = url;
        }

        public void cancel() {
            TBS.Ext.commitEvent("onReceivedSslError", 26667, "doCanceled-" + mUrl);
            mHandler.cancel();
        }

        public void proceed() {
            TBS.Ext.commitEvent("onReceivedSslError", 26667, "doProceed-" + mUrl);
            mHandler.proceed();
        }
    }
}
