/*
 * Shows a URL passed in by Intent in a WebView with an optional title bar, and routes special
 * links to privacy dialogs or to new instances of this activity. onCreate runs initPara, which
 * reads the extras, then initView, which needs showTitleBar and titleBarStr already set, registers
 * with EventBus, and finally loadUrl, whose WebViewClient passes navigations to interceptUrl. A
 * PrivacyAgreeEvent closes the page without the slide-out animation. When opened as the home page,
 * back must be pressed twice within two seconds, and then the whole process ends.
 */
package com.briretec.client.privacy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briretec.client.privacy.dialog.PrivacyPolicyHandler;
import com.briretec.client.privacy.eventbus.PrivacyAgreeEvent;
import com.briretec.client.privacy.utils.SystemWebViewUtils;
import com.briretec.client.privacysecurity.R;
import com.briretec.client.uitils.MessageUtils;
import com.taobao.selvodor.GlobalConfig;

import de.greenrobot.event.EventBus;

public class SystemWebViewActivity extends AppCompatActivity {
    public static final String TAG = "SystemWebViewActivit";

    private WebView webView;
    private RelativeLayout titleBarLayout; // 标题栏
    private TextView titleBarTv; // 标题栏标题
    private ImageView backIcon; // 标题栏返回按钮
    /**
     * URL to load, taken from url_extra; stays empty when that extra is missing or empty.
     */
    private String renderUrl = "";
    private boolean showTitleBar = true;
    private String titleBarStr = "";
    /**
     * True when launched with is_home_web; switches onBackPressed to the double-press exit.
     */
    private boolean isHomeWeb = false;
    /**
     * Time in ms of the last home-page back press; it starts at 0, so the first press is always
     * far more than 2000 ms later and only shows the toast.
     */
    private long mLastExitTime;
    /**
     * Cleared only by onEventMainThread, so closing after privacy agreement skips the slide-out
     * transition in finish().
     */
    private boolean finishWithAnim = true;

    /**
     * Extends the WebView user agent in two steps: first a marker with the app key and the
     * GlobalConfig version, added only if the UA does not already contain the marker, then a
     * client tag with version info and TTID that is always appended.
     */
    private void assembleWindVaneUA() {
        WebSettings settings = webView.getSettings();

        String TTid = GlobalConfig.getVersion();
        String appKey = "AK";
        // appKey is a non-empty literal, so in practice this only skips when the version string is
        // empty.
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(TTid)) {
            String oldUa = settings.getUserAgentString();
            if (TextUtils.isEmpty(oldUa)) {
                oldUa = "";
            }
            int oldUaIndex = oldUa.indexOf("AliApp");
            // The indexOf guard keeps the marker from being added twice when the existing UA
            // already carries it.
            if (oldUaIndex == -1) {
                String newUa = oldUa + " AliApp(" + appKey + "/" + TTid + ")";
                settings.setUserAgentString(newUa);
            }
        }

        // This append sits outside the guard, so each call adds the tag again; it runs once per
        // activity through initView.
        settings.setUserAgentString(settings.getUserAgentString() + " (BrireTecClient(alihealthclient)) T-UA=" + SystemWebViewUtils.getVersionInfo(this)
                + " ANDROID/" + GlobalConfig.getTTID());
    }


    /**
     * Reads the launch extras; with no Intent or an empty url_extra the activity is asked to
     * finish.
     */
    private void initPara() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url_extra");
            if (!TextUtils.isEmpty(url)) {
                renderUrl = url;
            }else {
                finish();
            }
            // Title bar defaults to shown and home mode to off when their extras are absent.
            showTitleBar = intent.getBooleanExtra("show_title_bar_extra", true);
            // May be null here; initView replaces a null or empty title with the default title.
            titleBarStr = intent.getStringExtra("title_bar_str_extra");
            isHomeWeb = intent.getBooleanExtra("is_home_web", false);
        }else {
            finish();
        }
    }

    /**
     * Configures the WebView and title bar from the fields initPara filled, and sets the user
     * agent last, on the WebView found here.
     */
    private void initView() {
        webView = findViewById(R.id.ah_origin_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //是否支持JavaScript脚本
        webSettings.setLoadWithOverviewMode(true); //以全景方式加载页面
        webSettings.setUseWideViewPort(true); //设置是否启动宽视图模式

        titleBarLayout = findViewById(R.id.ah_title_bar_layout);
        titleBarTv = findViewById(R.id.ah_webview_title);
        backIcon = findViewById(R.id.ah_back_icon);

        if (showTitleBar) {
            titleBarLayout.setVisibility(View.VISIBLE);
            // Covers both a missing extra (null) and an empty string by using
            // SystemWebViewUtils.getDefaultTitle().
            if (TextUtils.isEmpty(titleBarStr)) {
                String defaultTitle = SystemWebViewUtils.getDefaultTitle();
                titleBarStr = defaultTitle;
            }
            titleBarTv.setText(titleBarStr);
        } else {
            titleBarLayout.setVisibility(View.GONE);
        }
        // The back icon goes through onBackPressed, so the home-page double-press rule applies to
        // it too.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        assembleWindVaneUA();
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it: the privacy
     * link shows the confirm dialog, the openNewPage link opens a new activity from its
     * parameters, and the two settings-about page prefixes open in a new activity with the title
     * bar. If a handler throws, the error is printed and false is returned, because isConsume is
     * only set after the call.
     */
    private boolean interceptUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            boolean isConsume = false;
            try {
                if (url.startsWith("aklink://openPrivacyPage")) {
                    showSecondConfirmDialog();
                    isConsume = true;
                }else if (url.startsWith("aklink://openNewPage")) {
                    openPage(url);
                    isConsume = true;
                }else if (url.startsWith("https://alihealthnew.wapa.taobao.com/setting_about_h5_static_page") || url.startsWith("https://briretec.taobao.com/setting_about_h5_static_page")) {
                    SystemWebViewUtils.startSystemWebViewActivity(url, true, "");
                    isConsume = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isConsume;
        }
    }

    /**
     * Starts loading renderUrl, then installs the client that updates the title and filters
     * navigations.
     */
    private void loadUrl() {
        webView.loadUrl(renderUrl);

        webView.setWebViewClient(new WebViewClient() {
            // Uses the document title once loading ends; a page without a title hides the whole
            // title bar, even if the launch extras asked for it.
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleBarTv.setVisibility(View.VISIBLE);
                    titleBarTv.setText(title);
                } else {
                    titleBarLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                boolean intercept = interceptUrl(url);
                if (intercept) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    /**
     * Turns an openNewPage link into a new activity: the url parameter is the page, a
     * hideNavigateBar value of "1" hides the title bar while any other or missing value shows it,
     * and title sets the bar text. Example: hideNavigateBar=1 passes false, hideNavigateBar=0
     * passes true. A link without url is ignored.
     */
    private void openPage(String aklink) {
        String url = SystemWebViewUtils.getStringParaFromUrl(aklink, "url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String showTitleBar = SystemWebViewUtils.getStringParaFromUrl(aklink, "hideNavigateBar");
        String titleBarStr = SystemWebViewUtils.getStringParaFromUrl(aklink, "title");
        SystemWebViewUtils.startSystemWebViewActivity(url, TextUtils.isEmpty(showTitleBar) || !"1".equals(showTitleBar), titleBarStr);
    }

    /**
     * Passes isSecondAuth false and killProcessIfRefuse false, so refusing the confirm dialog only
     * closes it, while confirming shows the agreement dialog.
     */
    private void showSecondConfirmDialog() {
        PrivacyPolicyHandler.getInstance().showSecondConfirmDialog(false, false);
    }

    /**
     * Plays the slide-back transition after finishing unless finishWithAnim was cleared.
     */
    public void finish() {
        super.finish();
        if (finishWithAnim) {
            setFinishAnimation();
        }
    }

    /**
     * Outside home mode this is the normal back. In home mode a press less than 2000 ms after the
     * previous one finishes every activity in the task and ends the process; otherwise it records
     * the time and shows a toast. Example: presses 1500 ms apart exit, presses 2500 ms apart only
     * show the toast again.
     */
    public void onBackPressed() {
        if (!isHomeWeb) {
            super.onBackPressed();
        } else {
            if (System.currentTimeMillis() - mLastExitTime < 2000) {
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                mLastExitTime = System.currentTimeMillis();
                MessageUtils.showToast("\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u952e\u9000\u51fa\u533b\u9e7f");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah_system_webview_layout);

        // Order matters: initPara fills the fields initView reads, and loadUrl uses the WebView
        // that initView looks up.
        initPara();
        initView();

        // The isRegistered check avoids registering the same activity twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadUrl();
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the event bus no longer delivers to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered by EventBus on the main thread when PrivacyPolicyHandler posts PrivacyAgreeEvent
     * after the user agrees; closes this page without the slide animation.
     */
    public void onEventMainThread(PrivacyAgreeEvent event) {
        finishWithAnim = false;
        finish();
    }

    public void setFinishAnimation() {
        overridePendingTransition(R.anim.ahbase_slide_in_left, R.anim.ahbase_slide_out_right);
    }

    public void setStartAnimation() {
        overridePendingTransition(R.anim.ahbase_slide_in_right, R.anim.ahbase_slide_out_left);
    }

    /**
     * Every activity started from here, including new SystemWebViewActivity pages, gets the
     * slide-in-from-right transition.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        setStartAnimation();
    }

}
