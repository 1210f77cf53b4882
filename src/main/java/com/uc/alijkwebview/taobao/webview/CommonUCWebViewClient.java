/*
 * Drives page navigation and load tracking for the hybrid WebView. Each navigation passes through
 * a chain: registered IUrlFilter instances, then the optional UrlFilter, then new-container
 * opening, then routing of non-http, apk and pdf URLs, before the base class loads what is left.
 * The lifecycle callbacks share the flags loadingFinished, isFirstLoadFinish, lastOnPageFinishUrl
 * and isErrorBeforLoadFinish to tell fresh loads, redirects, repeats and errors apart for
 * statistics. They report start, finish and error to the UrlFilter as messages with what 400, 401
 * and 402, the codes CommonWVUCWebView.handleMessage switches on. Sub-resource requests are
 * checked by the ad-block delegate, and blocked ones get an empty response.
 */
package com.uc.alijkwebview.taobao.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.briretec.client.webview.lifecycle.WebPageLifeCycleCallbacksMgr;
import com.briretec.client.webview.security.WebSecurityControl;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.taobao.adblock.ADBlockDelegateManager;
import com.uc.alijkwebview.taobao.adblock.IADBlockDelegate;
import com.uc.alijkwebview.taobao.adblock.Utils;
import com.uc.alijkwebview.taobao.adblock.WebADStatistics;
import com.uc.alijkwebview.taobao.uihelper.Util;
import com.uc.alijkwebview.taobao.utils.CustomUrlFilterManager;
import com.uc.alijkwebview.taobao.utils.IUrlFilter;
import com.uc.alijkwebview.taobao.utils.JKWebUtil;
import com.uc.alijkwebview.taobao.utils.UrlFilter;
import com.uc.alijkwebview.taobao.utils.UrlRouterManager;
import com.uc.alijkwebview.taobao.utils.WebMonitor;
import com.uc.alijkwebview.utstat.WebViewUtStatHelper;
import com.uc.alijkwebview.wireless.webview.config.JKUrlFilter;
import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommonUCWebViewClient extends WVUCWebViewClient {

    private static final String TAG = "CommonUCWebViewClient";

    /**
     * Optional; when null, the filter step, the page-state messages and the filtrate call in
     * shouldInterceptRequest are all skipped.
     */
    protected UrlFilter filter;

    /**
     * Checked in insertion order: init adds the custom filter, if any, before JKUrlFilter, and
     * addIUrlFilter appends after them.
     */
    private List<IUrlFilter> iUrlfilters;

    private IADBlockDelegate mADBlockDelegate;
    private WebADStatistics mWebADStatistics = new WebADStatistics();
    private WebSecurityControl mWebSecurityControl;

    /**
     * Injected at both page start and page finish whenever it is non-empty.
     */
    private String mJsInterceptStr;


    /**
     * URL of the previous onPageFinished, compared against to detect a repeated finish of the same
     * page.
     */
    private String lastOnPageFinishUrl;
    /**
     * Set on the first page finish and never reset; before it, openInNewContainer leaves the load
     * to the base class.
     */
    private boolean isFirstLoadFinish;
    /**
     * Starts true so the very first onPageStarted counts as a fresh load rather than a redirect;
     * onPageStarted clears it and onPageFinished sets it again.
     */
    private boolean loadingFinished = true;
    /**
     * Set by selected network errors or an HTTP 404 and cleared at each page finish; while it is
     * set, the fragment's pending task is not run at finish.
     */
    private boolean isErrorBeforLoadFinish;

    /**
     * 是否使用带有url参数的方式打开WebView
     */
    private boolean mLoadUrlInNewWindow = false;

    public CommonUCWebViewClient(Context context) {
        super(context);
        init();
    }

    public CommonUCWebViewClient(Context context, UrlFilter filter) {
        super(context);
        this.filter = filter;
        init();
    }

    /**
     * 根据自定义协议跳转规则采取相应的操作
     *
     * @return True (拦截成功，WebView无法继续跳转)，False(无法拦截)
     */
    private boolean filter(WebView view, Context context, String url) {
        // The first IUrlFilter that claims the URL wins, and later filters are not consulted.
        if (iUrlfilters != null) {
            for (IUrlFilter iUrlFilter : iUrlfilters) {
                if (iUrlFilter.filtrate(view, context, url)) {
                    return true;
                }
            }

        }

        // an exception thrown by the filter counts as intercepted
        boolean intercepted = true;
        try {
            if (filter != null && filter.filtrate(url)) {
                return intercepted;
            }
            intercepted = false;
        } catch (Exception e) {
        }
        return intercepted;
    }

    private void init() {
        iUrlfilters = new LinkedList<IUrlFilter>();
        // The delegate may be null; shouldInterceptRequest checks it before use.
        mADBlockDelegate = ADBlockDelegateManager.getADBlockDelegate();
        if (CustomUrlFilterManager.getCustomUrlFilter() != null) {
            addIUrlFilter(CustomUrlFilterManager.getCustomUrlFilter());
        }
        addIUrlFilter(new JKUrlFilter());
        mWebSecurityControl = new WebSecurityControl();
    }

    /**
     * 是否在新KCWebView容器中显示网页
     */
    private boolean openInNewContainer(WebView view, String url) {
        boolean ret = false;

        // Applies only after setIsLoadUrlWithUtil(true) and only to URLs starting with http, a
        // prefix that https also matches.
        if (mLoadUrlInNewWindow && (url.startsWith("http"))) {
            //首次加载完成后，所有url都会打开新的WebView容器
            if (!isFirstLoadFinish) {
                ret = super.shouldOverrideUrlLoading(view, url);
            } else {
                // Falls back to the application context when the held context is no longer
                // available.
                Context context = mContext.get();
                if (context == null) {
                    context = GlobalConfig.getApplication();
                }
                TaoLog.d(TAG, "shouldOverrideUrlLoading openInNewContainer output url:" + url);
                //创建新的webview
                Util.openSelvodor(context, url, false);
                //回退不在新容器显示的这个网页
                if (view.canGoBack()) {
                    view.goBack();
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Public and non-final, so a subclass can supply its own scene name; every statistics and
     * monitor record in this class is tagged with it.
     */
    public String getSceneName() {
        return "default";
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Form data is always resent on resubmission without asking the user.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        TaoLog.d(TAG, "onPageFinished:" + url);
        WebPageLifeCycleCallbacksMgr.getInstance().onPageFinished(url);
        // Set before any other step, so even an error page counts as the first finish for
        // openInNewContainer.
        isFirstLoadFinish = true;
        Message msg = Message.obtain();
        msg.obj = url;
        // page finished
        msg.what = 401;
        if (filter != null) {
            filter.notifyParent(msg);
        }
        if (!TextUtils.isEmpty(mJsInterceptStr)) {
            view.evaluateJavascript(mJsInterceptStr, null);
        }
        if (mContext != null) {
            Context ctx = mContext.get();
            if (ctx != null && ctx instanceof BrowserActivity) {
                BrowserActivity activity = (BrowserActivity) ctx;
                //重置Title
                activity.resetTitleIfNec();
                //显示或者隐藏关闭按钮
                activity.showCloseView(view.canGoBack() && !activity.hideCloseButton);
                BrowserFragment fragment = activity.getBrowserFragment();
                // The pending task is skipped when an error or a 404 was seen before this finish.
                if (fragment != null && !isErrorBeforLoadFinish) {
                    fragment.tryExecuteTask(fragment.mUrl);
                }
            }
        }

        //对于WVUCWebView需要进行以下处理
        if (view instanceof WVUCWebView && url != null) {
            //某些情况下url虽然load到了，但是只有首屏一截，css，js等等的加载还在继续，这种情况也不算真正的finished
            if (!loadingFinished || !url.equals(lastOnPageFinishUrl)) {
                WebViewUtStatHelper.utWebLoaded(getSceneName());
                WebMonitor.commitSuccess(getSceneName());
            }
        }
        // These updates come after the reporting check, so that check always compares against the
        // previous finish.
        lastOnPageFinishUrl = url;
        loadingFinished = true;
        isErrorBeforLoadFinish = false;
        mWebSecurityControl.onPageFinished(view, url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        TaoLog.d(TAG, "onPageStarted:" + url);
        WebPageLifeCycleCallbacksMgr.getInstance().onPageStarted(url);
        if (view instanceof WVUCWebView) {
            // A start that arrives while the previous load has not finished is treated as a
            // redirect.
            if (loadingFinished) {
                WebViewUtStatHelper.utWebLoading(url, getSceneName());
            } else {
                //发生了重定向的情况
                WebViewUtStatHelper.utWebRedirect(url, getSceneName());
            }
        }
        loadingFinished = false;
        // When the security check refuses the URL, the script, the 400 message and the base
        // onPageStarted are all skipped, but loadingFinished has already been cleared.
        if (!mWebSecurityControl.hasPermissionAndAlert(view, url)) {
            return;
        }
        if (!TextUtils.isEmpty(mJsInterceptStr)) {
            view.evaluateJavascript(mJsInterceptStr, null);
        }
        Message msg = Message.obtain();
        // page started
        msg.what = 400;
        if (filter != null) {
            filter.notifyParent(msg);
        }
        super.onPageStarted(view, url, bitmap);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        TaoLog.e(TAG, "Receive error, code: " + errorCode + "; desc: " + description + "; url: " + url);
        WebPageLifeCycleCallbacksMgr.getInstance().onReceivedError(errorCode, description, url);
        // Code -400 is handed to the system as an ACTION_VIEW intent, and the page is then
        // reported as finished (401) rather than as an error.
        if (errorCode == -400) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(view.getContext() instanceof Activity)) {
                // Starting an activity from a non-Activity context requires the new-task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                TaoLog.e(TAG, "No activity to handle url: " + url);
            }
            Message msg = Message.obtain();
            // page finished
            msg.what = 401;
            if (filter != null) {
                filter.notifyParent(msg);
            }
        } else {
            Message msg = Message.obtain();
            // page error
            msg.what = 402;
            msg.arg1 = errorCode;
            if (filter != null) {
                filter.notifyParent(msg);
            }
        }
        String orgUrl = view.getUrl();
        // Only codes -15 to -1, -80 and -50 mark the load as failed; other codes still send 402
        // but do not stop the fragment task. Statistics are recorded only when no page URL exists
        // yet or it equals the failing URL, so failures of other URLs are not counted.
        if (errorCode > -16 && errorCode < 0
            || errorCode == -80
            || errorCode == -50) {
            isErrorBeforLoadFinish = true;
            if (view instanceof WVUCWebView && (orgUrl == null || orgUrl.equals(url))) {
                //对于WVUCWebView需要UT打点
                WebViewUtStatHelper.utWebError(description + " [" + errorCode + "]", url, getSceneName());
                String errorMsg = "url: " + url + ", errorCode: " + errorCode;
                errorMsg += ", errorMsg: " + description;
                WebMonitor.commitFail(getSceneName(), "onReceivedError", errorMsg);
            }
        }
        super.onReceivedError(view, errorCode, description, url);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        if (errorResponse != null) {
            if (errorResponse.getStatusCode() == 404) {
                isErrorBeforLoadFinish = true;
            }
        }
        super.onReceivedHttpError(webView, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        TaoLog.e(TAG, "onReceivedSslError:" + error.getUrl() + "errorMsg:" +error.toString());
        if (view instanceof WVUCWebView) {
            //对于WVUCWebView需要UT打点
            WebViewUtStatHelper.utWebError("SSL_ERROR_ [" + error.getPrimaryError() + "]", view.getUrl(), getSceneName());
            String errorMsg = "url: " + error.getUrl() + ", SslError: " + error.toString();
            WebMonitor.commitFail(getSceneName(), "onReceivedSslError", errorMsg);
        }
        // The base class decides how the SSL handler is answered.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * 确定是否在老的容器里面打开网页
     */
    public void setIsLoadUrlWithUtil(boolean isLoadUrlWithUtil) {
        // True makes every http navigation after the first page finish open in a new container.
        mLoadUrlInNewWindow = isLoadUrlWithUtil;
    }

    /**
     * Null or empty stops the injection.
     */
    public void setJsInterceptStr(String jsInterceptStr) {
        mJsInterceptStr = jsInterceptStr;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            // Main-frame documents are never passed to the ad-block check.
            if (request.isForMainFrame()) {
                return super.shouldInterceptRequest(view, request);
            }
            Map<String, String> headerMap = request.getRequestHeaders();
            String requestContext = headerMap.get("uc-request-context");
            // The uc-request-context header carries the resource type as a number, parsed with 0
            // as the default.
            int context = Utils.atoi(requestContext, 0);
            String frameHost = headerMap.get("uc-frame-host");
            String mainUrl = headerMap.get("uc-main-url");
            if (mADBlockDelegate != null && mADBlockDelegate.shouldBlockRequest(
                    mainUrl,
                    request,
                    context,
                    frameHost,
                    true,
                    mWebADStatistics)) {
                boolean isEmbed = false;
                String tagName = null;
                // Only these context values map to a tag to hide; for any other value the request
                // is still blocked but no element is hidden. Example: context 14 gives tag img
                // with isEmbed false.
                switch (context) {
                    case 13:
                        tagName = "iframe";
                        break;
                    case 20:
                        isEmbed = true;
                        tagName = "embed,object";
                        break;
                    case 14:
                        tagName = "img";
                        break;
                    case 28:
                        tagName = "link";
                        break;
                    case 24:
                        tagName = "script";
                        break;
                    case 30:
                        tagName = "video,audio";
                        break;
                }
                if (tagName != null) {
                    // The ad-block script is prepended on each call, followed by a call that hides
                    // the element loading the blocked URL.
                    view.evaluateJavascript(
                            mADBlockDelegate.getAdblockJs() + "$UCADBlock.hideBlockedElement('" + request.getUrl() + "', '"
                                    + tagName + "', " + isEmbed + ");", null);
                }
                // Returning an empty response stops the resource from being fetched over the
                // network.
                return new WebResourceResponse("", "", null);
            }
        } catch (Exception ignore) {};
        // Reached for unblocked requests and whenever the check throws, so such requests load
        // normally.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        TaoLog.d(TAG, "shouldOverrideUrlLoading url:" + url);
        // Filters run first, so a URL they claim never reaches the new-container or routing steps.
        if (filter(view, view.getContext(), url)) {
            return true;
        }

        if (openInNewContainer(view, url)) {
            return true;
        }

        // Non-http schemes and any URL containing .apk go to the router; contains matches .apk
        // anywhere in the URL, including the query string.
        if (!url.startsWith("http") || url.contains(".apk")) {
            UrlRouterManager.openUrl(view.getContext(), url);
            return true;
        }

        // Checked after the http test, so only http or https PDFs reach this branch.
        if (url.endsWith(".pdf")) {
            JKWebUtil.sendOutUrl(view.getContext(), url);
            return true;
        }


        if (!url.equals(url)) {
            view.loadUrl(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @TargetApi(11)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        TaoLog.i(TAG, "shouldInterceptRequest:" + url);
        if (filter != null) {
            // The result is ignored; the call only lets the filter see each resource URL, and the
            // base class still serves the request.
            filter.filtrate(url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    public void addIUrlFilter(IUrlFilter iUrlFilter) {
        // Filters added after construction run after the built-in ones.
        iUrlfilters.add(iUrlFilter);
    }
}
