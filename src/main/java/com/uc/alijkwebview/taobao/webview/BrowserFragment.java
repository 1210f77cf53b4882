/*
 * Shows a UC/WindVane web page inside a fragment. onCreate works out the start URL and flags from
 * the arguments. onCreateView inflates the layout once, builds and configures the web view through
 * getWebView, installs the ad-block script provider, and then loads the URL or the inline content.
 * A page delegate from a factory can supply the web view client and is told when the view is
 * created and destroyed. On a back press the fragment tries, in order: an active task's
 * confirmation dialog, the SelvodorReg script object, then web history. tryExecuteTask starts at
 * most one task per fragment, described by query parameters of a page URL.
 */
package com.uc.alijkwebview.taobao.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.briretec.client.base.AHBaseFragment;
import com.briretec.client.base.task.AHTaskManager;
import com.briretec.client.base.task.IAHTask;
import com.briretec.client.base.task.IUIoperator;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.client.uitils.MessageUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taobao.selvodor.webview.BrowserActivity;
import com.taobao.diandian.util.AHLog;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.common.WebViewNightMode;
import com.uc.alijkwebview.taobao.adblock.ADBlockDelegateManager;
import com.uc.alijkwebview.taobao.adblock.IADBlockDelegate;
import com.uc.alijkwebview.taobao.utils.JKUAUtils;
import com.uc.alijkwebview.taobao.utils.JKWebUtil;
import com.uc.alijkwebview.taobao.webview.jsbridge.SelvodorReg;
import com.uc.webview.export.WebBackForwardList;
import com.uc.webview.export.WebHistoryItem;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.extension.UCExtension;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrowserFragment extends AHBaseFragment {
    /**
     * Client marker added to the end of the user agent string built by assembleWindVaneUA.
     */
    private static String UAClient = "(BrireTecClient(alihealthclient))";
    /**
     * Argument key for the start URL. onCreate falls back to the "url" argument when this one is
     * empty, and appendBundleParamsToUrl never copies it into the query.
     */
    public static final String PARAM_KEY_URL = "BROWSER_INIT_URL";
    private static final String TAG = "BrowserFragment";
    protected View          mContentView;
    protected CommonWVUCWebView mWebView            = null;
    protected WVUCWebViewClient mWebclient          = null;
    protected WVUCWebChromeClient mChromeClient     = null;
    protected String        mUrl                    = null;
    /**
     * Inline page content, loaded with mContentType and mContentEncoding only when mUrl is empty.
     */
    protected String        mContent                = null;
    protected String        mContentType            = "text/html";
    protected String        mContentEncoding        = "utf-8";
    /**
     * Read from the "OPEN_IN_NEW" argument and passed to setIsLoadUrlWithUtil on a
     * CommonUCWebViewClient when getWebView builds the client.
     */
    protected boolean       mLoadUrlInNewWindow     = false;
    /**
     * When true, onBackPressed skips history navigation and lets the host handle the back press.
     */
    protected boolean       isBackToPop             = false;
    protected IAHTask       task;
    /**
     * Set on the first tryExecuteTask call, so task parsing runs at most once for this fragment.
     */
    protected boolean       isTaskExercute;
    protected IADBlockDelegate mADBlockDelegate;
    protected SmartRefreshLayout mSmartRefreshLayout;

    protected IWebViewPageDelegate mPageDelegate;

    public BrowserFragment() {
        // Required empty public constructor
    }

    // 新Url修正
    private static String appendBundleParamsToUrl(String initialUrl, Bundle bundle) {
        if (TextUtils.isEmpty(initialUrl) || bundle == null) {
            return initialUrl;
        }

        Uri srcUri = Uri.parse(initialUrl);

        // Opaque URIs such as mailto: have no query that can be read, and getQueryParameterNames
        // throws on them, so they are returned unchanged.
        if (!srcUri.isHierarchical()) {
            return initialUrl;
        }

        Set<String> urlParams = srcUri.getQueryParameterNames();

        Uri.Builder newUriBuilder = srcUri.buildUpon();

        for (String key : bundle.keySet()) {
            if (key != null && !PARAM_KEY_URL.equals(key) && !"url".equals(key) && !"originUri".equals(key) && !urlParams.contains(key)) {
                Object obj = bundle.get(key);
                newUriBuilder.appendQueryParameter(key, obj == null ? "" : String.valueOf(obj));
            }
        }

        String newUrl = newUriBuilder.build().toString();

        return newUrl;
    }


    /**
     * Edits the user agent in two steps. First, when the app tag and version are both set and the
     * agent has no "AliApp" yet, it inserts "AliApp(tag/version) " before the "WindVane" token;
     * for example, "... WindVane/8" with tag X and version 1.0 becomes "... AliApp(X/1.0)
     * WindVane/8". If "WindVane" is absent, this step changes nothing. Second, it appends the
     * client marker, the T-UA version info, the ttid and, in night mode, a dark color-scheme hint.
     */
    private void assembleWindVaneUA() {
        WebSettings settings = mWebView.getSettings();
        // WindVane:添加自定义UA
        String AliAppName = GlobalConfig.getInstance().getAppTag();
        String AliAppVer = GlobalConfig.getInstance().getAppVersion();

        if (!TextUtils.isEmpty(AliAppName) && !TextUtils.isEmpty(AliAppVer)){
            String originalUA  = settings.getUserAgentString();
            // UA中可能已经标注了AliApp，则不再设置
            if (originalUA.indexOf("AliApp") == -1) {
                int index = originalUA.indexOf("WindVane");
                if (index != -1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(originalUA.substring(0, index));
                    sb.append("AliApp(");
                    sb.append(AliAppName).append("/").append(AliAppVer).append(") ");
                    sb.append(originalUA.substring(index));
                    settings.setUserAgentString(sb.toString());
                }
            }
        }
        // Builds on the current settings string, so each call adds the markers again. getWebView
        // calls it only when it first sets up the view.
        StringBuilder UA = new StringBuilder()
                .append(settings.getUserAgentString())
                .append(" ")
                .append(UAClient)
                .append(" T-UA=" + JKUAUtils.getVersionInfo(getActivity()))
                .append(" ANDROID/" + GlobalConfig.getInstance().getTtid())
                ;
        // The contains check keeps the dark hint from being added twice when the base agent
        // already carries it.
        if(WebViewNightMode.isNightMode(getActivity()) && !UA.toString().contains("prefers-color-scheme: dark")) {
            UA.append(" prefers-color-scheme: dark");
        }
        if(UA.toString().contains("prefers-color-scheme: dark")) {
        }
        WebViewNightMode.debugResNight(getActivity());
        settings.setUserAgentString(UA.toString());
    }

    /**
     * Returns null when the fragment has no arguments or the key is absent.
     */
    private String getArgument(String key) {
        Bundle argument = getArguments();
        if (argument != null) {
            return argument.getString(key);
        }
        return null;
    }

    @Override
    public String getPageName() {
        return getArgument("ut_page_name");
    }

    @Override
    public String getPageSpmB() {
        return getArgument("ut_spmb");
    }

    @Override
    public Map<String, String> getPageUTParams() {
		return null;
    }

    /**
     * Finds the web view in the inflated layout and configures it on the first call, then returns
     * the cached instance on later calls. It must run after onCreateView has set mContentView,
     * because the lookup uses it. It returns null when no activity is attached or when setup
     * throws.
     */
    public WVUCWebView getWebView() {
        if (mWebView == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return null;
            }
            try {
                mWebView = mContentView.findViewById(R.id.common_uc_webview);
                TaoLog.setLogSwitcher(true);
                // When a page delegate exists, its client replaces mWebclient; if the delegate
                // returns null, the default client below is built instead. Only a
                // CommonUCWebViewClient receives the new-window flag.
                if(mPageDelegate != null) {
                    mWebclient = mPageDelegate.createWVUCWebViewClient(activity);
                    if (mWebclient != null && mWebclient instanceof CommonUCWebViewClient) {
                        ((CommonUCWebViewClient)mWebclient).setIsLoadUrlWithUtil(mLoadUrlInNewWindow);
                    }
                }
                // Without a delegate, a client given earlier through setWebViewClient is reused.
                // Otherwise createWebViewClient supplies the default, and subclasses can override
                // that method.
                if (mWebclient != null) {
                    setWebViewClient(mWebclient);
                } else {
                    CommonUCWebViewClient mWebViewClient = createWebViewClient();
                    mWebViewClient.setIsLoadUrlWithUtil(mLoadUrlInNewWindow);
                    setWebViewClient(mWebViewClient);
                }
                if (mChromeClient != null) {
                    setWebchormeClient(mChromeClient);
                } else {
                    setWebchormeClient(new BrowserWebChromeClient(activity));
                }
                mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The user agent and settings are applied here, before onCreateView makes the
                // first load.
                assembleWindVaneUA();

                initWebViewSetting();
            } catch (Exception e) {
                Activity window = getActivity();
                if (window instanceof BrowserActivity) {
                    MessageUtils.showToast("网络不稳定，请稍后再试");
                    window.finish();
                } else {
                    MessageUtils.showToast("网络不稳定，请稍后再试");
                }
                mWebView = null;
                return null;
            }
        }
        return mWebView;
    }

    public void initWebViewSetting() {
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            // Wide viewport makes the view honor the page's viewport meta tag, and overview mode
            // starts the page zoomed out to the screen width.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setLowPriWpkBid("mxdh3469-tp2z4fcr");
        }
    }

    /**
     * Default client for getWebView when neither a delegate nor setWebViewClient supplied one.
     * Subclasses can override it.
     */
    public CommonUCWebViewClient createWebViewClient() {
        return new CommonUCWebViewClient(getActivity());
    }


    public String getCurrentUrl() {
        return mWebView != null ? mWebView.getCurrentUrl() : null;
    }

    public boolean canGoBack() {
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    public void setWebViewClient(WVUCWebViewClient client) {
        // Null clients are ignored. A client is stored even before the web view exists, so
        // getWebView can apply it later; the chrome client setter below works the same way.
        if (client != null) {
            mWebclient = client;
            if (mWebView != null) {
                mWebView.setWebViewClient(mWebclient);
            }
        }
    }

    public void setWebchormeClient(WVUCWebChromeClient client) {
        if (client != null) {
            mChromeClient = client;
            if (mWebView != null) {
                mWebView.setWebChromeClient(mChromeClient);
            }
        }
    }

    /**
     * Hook used for the first load in onCreateView. Subclasses can override it to change how the
     * URL is loaded.
     */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the fragment handled the back press and false when the host should
        // handle it.
        if (mWebView == null) {
            return false;
        }
        // An unfinished task with a description is paused and a confirmation dialog is shown.
        // Confirming finishes the activity; cancelling resumes the task.
        if (task != null && !task.isFinish() && !TextUtils.isEmpty(task.getTaskDesc())) {
            task.pause();
            MessageUtils.showDialog(getActivity(), "您确定要退出任务吗？", task.getTaskDesc(), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    task.resume();
                }
            });
            return true;
        }
        // A SelvodorReg object registered on the page gets the next chance to handle the back
        // press.
        final Object object = mWebView.getJsObject("SelvodorReg");
        if (object != null && ((SelvodorReg) object).handleGoBack()) {
            return true;
        }
        if (!isBackToPop && mWebView.canGoBack()) {
            String url1 = null;
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            if (webBackForwardList != null) {
                // Looks at the previous history entry. If its URL contains the cashier-pay path,
                // going back is refused and false is returned, so the host handles the press
                // instead of reopening that page. When there is no previous entry or its URL is
                // null, the method falls through to false.
                if (webBackForwardList.getCurrentIndex() > 0) {
                    WebHistoryItem item;
                    item = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
                    if (item != null) {
                        url1 = item.getUrl();
                    }
                    if (url1 != null) {
                        if (url1.contains("mclient.alipay.com/h5/cashierPay.htm")) {
                            return false;
                        } else {
                            mWebView.goBack();
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean isMobileType() {
        return true;
    }

    /**
     * Installs a UC inject-JS provider only when the web view, its UC extension and an ad-block
     * delegate all exist. The provider returns the ad-block script and, when there are CSS hide
     * rules, a $UCADBlock.injectCSSCode call with those rules. The rules are looked up for mUrl,
     * the start URL, and not for the page currently shown.
     */
    private void setInjectJSProvider() {
        WebView webView = mWebView;
        if(webView == null) {
            return;
        }
        UCExtension uc = webView.getUCExtension();
        if (uc == null) {
            return;
        }
        if(mADBlockDelegate == null) {
            return;
        }
        uc.setInjectJSProvider(new UCExtension.InjectJSProvider() {
            @Override
            public String getJS(int urlCount) {
                String url = mUrl;
                if(url == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                builder.append(mADBlockDelegate.getAdblockJs());

                List<String> paser = mADBlockDelegate.getCSSHideRules(url, isMobileType());
                if(!paser.isEmpty()) {
                    StringBuilder cssHideBuilder = new StringBuilder();
                    int size = paser.size();
                    for(int i=0;i<size;i++) {
                        // Single quotes are escaped because the rules go inside a single-quoted
                        // script string, and the rules are joined with "^^^". For example,
                        // a[x='1'] and .ad become a[x=\'1\']^^^.ad.
                        String hideRule = paser.get(i).replace("'", "\\'");
                        cssHideBuilder.append(hideRule);
                        if(i != size -1 ) {
                            cssHideBuilder.append("^^^");
                        }
                    }
                    builder.append("$UCADBlock.injectCSSCode('");
                    builder.append(cssHideBuilder.toString());
                    builder.append("');");
                }

                return builder.toString();
            }
        }, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Works out mUrl from BROWSER_INIT_URL, falls back to "url", and then merges the other
        // arguments into its query. The page delegate is created here because onCreateView needs
        // it.
        super.onCreate(savedInstanceState);
        mADBlockDelegate = ADBlockDelegateManager.getADBlockDelegate();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(PARAM_KEY_URL);
            mLoadUrlInNewWindow = bundle.getBoolean("OPEN_IN_NEW", false);
            if (TextUtils.isEmpty(mUrl)) {
                String tmpUrl = bundle.getString("url");
                mUrl = tmpUrl;
            }
            mUrl = appendBundleParamsToUrl(mUrl, bundle);
            // Read from the merged URL, so isBackToPop=true (in any letter case) takes effect
            // whether it came from the original query or from an argument copied into it.
            boolean isbackTopop = "true".equalsIgnoreCase(JKUriUtil.getQueryParameter(mUrl, "isBackToPop"));
            if (isbackTopop) {
                isBackToPop = true;
            }
        }
        mPageDelegate = WebViewPageDelegateFactory.getInstance().createWebViewPageDelegate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mContentView == null) {
            // The layout is inflated only once. When the fragment's view is created again, the
            // cached view is removed from its old parent before being returned, because a view can
            // have only one parent.
            mContentView = inflater.inflate(R.layout.browser_fragment_layout, container, false);
            getWebView();
            mSmartRefreshLayout = mContentView.findViewById(R.id.refreshLayout);
            // Pull-to-refresh starts disabled and is enabled below only when the URL has
            // enablePullToRefresh=1.
            mSmartRefreshLayout.setEnableRefresh(false);
            mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    if (!TextUtils.isEmpty(getWebView().getCurrentUrl())) {
                        getWebView().reload();
                        mSmartRefreshLayout.finishRefresh();
                    }
                }
            });
            // Runs after getWebView, so mWebView already exists when the provider is installed.
            setInjectJSProvider();
            if(mPageDelegate != null) {
                mPageDelegate.onWebViewCreated(getActivity(),mWebView);
            }
            if (!TextUtils.isEmpty(mUrl) && mWebView != null) {
                // The ttid is added only to URLs that JKWebUtil recognizes. This happens before
                // the refresh flag is read and the page is loaded.
                if (JKWebUtil.isJKUrl(mUrl)) { 
                    mUrl = JKUriUtil.addTtid2URI(mUrl);
                }
                String enablePullToRefresh = JKUriUtil.getQueryParameter(mUrl, "enablePullToRefresh");
                if("1".equalsIgnoreCase(enablePullToRefresh)) {
                    mSmartRefreshLayout.setEnableRefresh(true);
                }
                loadUrl(mWebView, mUrl);
                AHMonitor.log(new AHMLog("WEB", "BrowserFragment","loadUrl").setInfo(mUrl));
            } else if (mContent != null && mWebView != null) {
                mWebView.loadData(mContent, mContentType, mContentEncoding);
            } else {
                AHLog.Loge(TAG, "mUrl is null");
            }
        } else {
            ViewParent parent = mContentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, intent);
        }
        if (mChromeClient != null && mChromeClient instanceof BrowserWebChromeClient) {
            ((BrowserWebChromeClient) mChromeClient).onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: the delegate is notified and dropped, the task is unmounted, and then
        // the web view's children are removed and the view is detached from its parent and
        // destroyed. All of this happens before the fragment's own onDestroy, whose exceptions are
        // logged rather than rethrown.
        if(mPageDelegate != null) {
            mPageDelegate.onDestroy();
            mPageDelegate = null;
        }
        if (task != null) {
            task.unMount();
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            TaoLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own onPause runs.
        if (mWebView != null) {
            mWebView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The web view is resumed before the fragment's own onResume runs.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    public void tryExecuteTask(String currentUrl) {
        // The flag is set before the URL is parsed, so a URL with no ahTaskType, or with a type
        // the manager cannot create, still uses up the single attempt. The task is mounted with
        // ahTaskInfo and the URL only when the web view exists. Its UI gets the activity's
        // fragment_container view, and its back action calls the activity's onBackPressed.
        if (!isTaskExercute) {
            isTaskExercute = true;
            String taskType = JKUriUtil.getQueryParameter(currentUrl, "ahTaskType");
            if (!TextUtils.isEmpty(taskType)) {
                task = AHTaskManager.getInstance().createInstance(taskType);
                if (task == null) {
                    return;
                }
                if (mWebView != null) {
                    String taskInfo = JKUriUtil.getQueryParameter(currentUrl, "ahTaskInfo");

                    task.mount(taskInfo, currentUrl);
                    task.showUI(new IUIoperator() {
                        @Override
                        public ViewGroup getExtendView() {
                            if (getActivity() != null) {
                                return (ViewGroup) getActivity().findViewById(R.id.fragment_container);
                            }
                            return null;
                        }

                        @Override
                        public void goBack() {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
            }
        }
    }

}
