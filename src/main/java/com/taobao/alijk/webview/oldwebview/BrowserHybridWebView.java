/*
 * Extends the WindVane web view with a tagged user agent, two JavaScript plugins, page-title
 * tracking and back navigation that reports to the host screen. The inner chrome client caches
 * each reported title by URL and posts it to the handler given to setHandler as a GET_TITLE
 * message. nativeBack later reads that cache to post the previous page's title before calling
 * goBack. Page events travel the other way, through the UrlFilter passed to setFilter, which also
 * installs a CommonWebViewClient. back() and progress reporting reach the host only after
 * setFilter has been called. destroy clears the handler so that no title messages are posted
 * afterwards.
 */
package com.taobao.alijk.webview.oldwebview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.alijk.webview.CommonWebChromeClient;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.NativeWebView.UrlFilter;
import com.taobao.mobile.dipei.NativeWebView.UrlFormator;
import com.taobao.mobile.dipei.util.TaoHelper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class BrowserHybridWebView extends WVWebView {

    /**
     * Message codes shared with the host. ACTIVITY_FINSH and PROGRESS_PAGE_FINSH go through
     * filter.notifyParent, and GET_TITLE goes to mOutHandler with the title in obj;
     * WEBVIEWSHOP302_ACTIVITY_FINSH is not sent by this class.
     */
    public static final int ACTIVITY_FINSH = 1102;
    public static final int PROGRESS_PAGE_FINSH = 1103;
    public static final int GET_TITLE = 1104;
    public static final int WEBVIEWSHOP302_ACTIVITY_FINSH = 1105;
    protected UrlFilter filter;
    /**
     * True once the current load has passed 70% progress and PROGRESS_PAGE_FINSH has been sent. It
     * is reset when progress drops below 70, so each load reports only once.
     */
    private boolean isProgessLoaded;
    /**
     * Fallback title, used when the page itself reports an empty title.
     */
    private String mTitle;
    /**
     * Maps a page URL to its last reported title. Entries are added only when both URL and title
     * are non-empty, and an entry is removed when going back from its URL.
     */
    private HashMap<String, String> mUrlTitleMap = new HashMap();
    private Handler mOutHandler;

    public BrowserHybridWebView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BrowserHybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrowserHybridWebView(Context context) {
        super(context);
        init();
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    private void cacheWebTitle(String url, String title) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            mUrlTitleMap.put(url, title);
        }
    }

    /**
     * Returns the cached title of bUrl, or an empty string when bUrl has none, and drops cUrl's
     * entry only when bUrl is cached. Example: with map {A:"a", B:"b"}, going back from A to B
     * returns "b" and leaves {B:"b"}.
     */
    private String backCacheTitle(String cUrl, String bUrl) {
        String title;
        if (mUrlTitleMap.containsKey(bUrl)) {
            title = mUrlTitleMap.get(bUrl);
            mUrlTitleMap.remove(cUrl);
            if (title == null) {
                title = "";
            }
        } else {
            title = "";
        }
        return title;
    }

    public void setHandler(Handler handler) {
        mOutHandler = handler;
    }

    private void init() {
        WebSettings settings = getSettings();
        //修改userAgent
        String userAgent = settings.getUserAgentString();
        // The result looks like AliApp=DD:<version>;<platform agent> <ttid>, with the platform
        // agent kept in the middle.
        userAgent = "AliApp=DD:" + GlobalConfig.getVersion()
                + ";" + userAgent + " " + GlobalConfig.getTTID();
        settings.setUserAgentString(userAgent);

        setWebChromeClient(new BrowserWebChromeClient(context));

        settings.setNeedInitialFocus(true);
        settings.setSavePassword(false);

        setVerticalScrollbarOverlay(true);

        // The plugins are registered only when the view's context is an Activity, and SelvodorJump
        // receives that Activity for opening pages.
        if(getContext() instanceof Activity) {
            addJsObject("SelvodorJump", new SelvodorJump((Activity)getContext()));
            addJsObject("SelvodorUIPlugin", new SelvodorUIPlugin());
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Always reports the back press as handled. When the history has no previous page, it asks the
     * host through filter to finish the screen with ACTIVITY_FINSH.
     */
    @Override
    public boolean back() {
        if (false == nativeBack()) {
            Message msg = Message.obtain();
            msg.what = ACTIVITY_FINSH;
            filter.notifyParent(msg);
        }
        return true;
    }

    public void setSafeFormatData(boolean isSave) {
        WebSettings ws = getSettings();
        ws.setSaveFormData(isSave);
    }

    /**
     * 在WebView历史中后退，并发送上一页缓存的标题
     *
     * @return 是否已后退
     */
    private boolean nativeBack() {

        // The title message is sent before goBack so the host can show the earlier page's title at
        // once. If the previous entry has no URL, nothing happens and false is returned.
        if (canGoBack()) {
            WebBackForwardList wbList = copyBackForwardList();
            int wbIndex = wbList.getCurrentIndex() - 1;
            if (wbIndex >= 0) {
                String url = wbList.getItemAtIndex(wbIndex).getUrl();
                if (url != null) {
                    String title = backCacheTitle(getUrl(), url);
                    sendTitleMsg(title);
                    goBack();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        // Cleared before super.destroy so that any title callback arriving during teardown finds
        // no handler and posts nothing.
        mOutHandler = null;
        super.destroy();
    }

    private void sendTitleMsg(String title) {
        if (mOutHandler != null) {
            Message msg = Message.obtain();
            msg.obj = title;
            msg.what = GET_TITLE;
            mOutHandler.sendMessage(msg);
        }
    }

    public void setFilter(UrlFilter filter) {
        this.filter = filter;
        setWebViewClient(new CommonWebViewClient(context, filter));
    }

    public void pause() {
        TaoLog.Logd("CommonWebView", "Activity call pause " + this.toString());
        try {
            // Looks up WebView's static disablePlatformNotifications by reflection, which is why
            // invoke gets a null receiver. Any exception, including NoSuchMethodException when the
            // method does not exist, is only printed; resume mirrors this with
            // enablePlatformNotifications.
            Method _pause = WebView.class.getDeclaredMethod("disablePlatformNotifications", new Class[0]);
            if(_pause != null) {
                _pause.invoke(null, new Object[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        TaoLog.Logd("CommonWebView", "Activity call resume " + this.toString());
        try {
            Method _resume = WebView.class.getDeclaredMethod("enablePlatformNotifications", new Class[0]);
            if(_resume != null) {
                _resume.invoke(null, new Object[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BrowserWebChromeClient extends CommonWebChromeClient {

        public BrowserWebChromeClient(Context context) {
            super(context);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 30 clears the flag, 75 sends PROGRESS_PAGE_FINSH and sets the
            // flag, and 90 sends nothing. With no filter the flag stays false, so later calls try
            // again.
            if (newProgress >= 70 && !isProgessLoaded) {
                if (filter != null) {
                    Message msg = Message.obtain();
                    msg.what = PROGRESS_PAGE_FINSH;
                    filter.notifyParent(msg);
                    isProgessLoaded = true;
                }
            } else if (newProgress < 70) {
                isProgessLoaded = false;
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Replaces the title argument with view.getTitle(), falling back to mTitle when that
            // is empty. The title is then cached under the current URL and posted as GET_TITLE;
            // nothing is cached while no handler is set.
            super.onReceivedTitle(view, title);
            if (mOutHandler != null) {
                title = view.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = mTitle;
                }
                cacheWebTitle(view.getUrl(), title);
                Message msg = Message.obtain();
                msg.obj = title;
                msg.what = GET_TITLE;
                mOutHandler.sendMessage(msg);
            }
        }
    }

    public void loadUrl(String url) {
        // Only URLs matched by TaoHelper.isTaoXiUrl are rewritten by UrlFormator.formatUrl before
        // loading; all others load unchanged.
        if (TaoHelper.isTaoXiUrl(url)) {
            url = UrlFormator.formatUrl(url);
        }
        TaoLog.Logd("CommonWebView", "loadUrl " + url);
        super.loadUrl(url);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Registrations under the names accessibility and accessibilityTraversal are silently
        // dropped. Every other name is passed on to the platform.
        if("accessibility".equals(name) || "accessibilityTraversal".equals(name)) {
            return;
        }
        super.addJavascriptInterface(object, name);
    }
}
