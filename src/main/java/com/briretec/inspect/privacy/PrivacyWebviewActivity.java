/*
 * Shows a legal document in a WebView. init inflates the layout, sets up the action bar and
 * appends an app token to the user agent. It keeps navigation inside this WebView, enables
 * JavaScript and DOM storage, and applies dark mode when needed. It mirrors page titles into the
 * action bar, then loads the URL from the INTENT_KEY_URL extra or a fallback page. The home button
 * closes the activity.
 */
package com.briretec.inspect.privacy;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briretec.llm.assistant.R;
import com.briretec.llm.assistant.main.utils.WebViewDarkModeHelper;
import com.taobao.selvodor.GlobalConfig;

import mtopsdk.common.util.StringUtils;

/**
 * 隐私协议详情
 */
public class PrivacyWebviewActivity extends Activity {

    private WebView mWebView;

    /**
     * Extra read by init for the page to load; PrivacyDialog sets it when a title is tapped.
     */
    public static final String INTENT_KEY_URL = "privacy_policy_url";

    private ActionBar androidActionBar;

    private void init() {
        setContentView(R.layout.selvodor_privacy_webview);
        initAndoridActionBar();
        mWebView = (WebView) findViewById(R.id.selvodor_privacy_webview);
        setUA();
        // Returning true means the WebView never follows a link on its own. URLs starting with
        // "http", which includes https, are loaded here, and any other scheme is dropped.
        mWebView.setWebViewClient(new WebViewClient() {
            // 在当前 WebView 中打开 http(s) 链接，其余链接不处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true); //设置支持javaScript
        mWebView.getSettings().setDomStorageEnabled(true); //设置开启 DOM 存储
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Applied after the other settings on the same WebSettings object.
        WebViewDarkModeHelper.applyDarkModeIfNeeded(mWebView.getSettings(), this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the action bar keeps its previous title.
                if (getActionBar() != null && !StringUtils.isEmpty(title)) {
                    getActionBar().setTitle(title);
                }
            }
        });
        String url = null;
        if (getIntent() != null) {
            url = getIntent().getStringExtra(INTENT_KEY_URL);
        }
        // Covers both a missing extra and an empty string.
        if(TextUtils.isEmpty(url)){
            url = "https://pages.health-app.example/wow/yao/act/privacypolicy";
        }
        mWebView.loadUrl(url);
    }

    private void setUA(){
        //设置UA
        WebSettings webset = mWebView.getSettings();
        // The token is appended directly after the existing user agent: AliApp(aichatdoctor/
        // followed by GlobalConfig's version and a closing parenthesis.
        String ua = webset.getUserAgentString();
        StringBuilder sb = new StringBuilder().append(ua).append("AliApp(aichatdoctor/")
                .append(GlobalConfig.getVersion())
                .append(")");
        webset.setUserAgentString(sb.toString());
    }

    public void initAndoridActionBar() {
        // Any exception during action bar setup is printed and ignored, so the page still loads.
        try {
            androidActionBar = getActionBar();
            if (androidActionBar != null) {
                //显示主标题
                androidActionBar.setDisplayShowTitleEnabled(true);
                //显示返回键
                androidActionBar.setDisplayHomeAsUpEnabled(true);
                androidActionBar.setHomeButtonEnabled(true);
                //显示logo图
                androidActionBar.setDisplayShowHomeEnabled(true);
                androidActionBar.setDisplayUseLogoEnabled(true);
                androidActionBar.setLogo(R.drawable.transparent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow closes this activity and returns to the previous screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
