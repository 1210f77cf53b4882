/*
 * Hosts a web page in a fragment and surrounds it with a custom top bar, status-bar styling, click
 * tracking and a share flow. onCreate styles the system bars, registers for EventBus events,
 * builds the title bar from intent extras and attaches a fragment that receives every intent
 * extra. URL query flags can hide the top bar or its right button. Top-bar clicks drive the
 * fragment's web view: scroll to top, notify page script, or fetch share data from the page and
 * hand it to the share delegate. Page-side code feeds back through the public setters and through
 * EventBus events for share results, city selection and risk tips.
 */
package com.taobao.selvodor.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.standardmodal.WVStandardEventCenter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.briretec.client.base.view.IAHActionBar;
import com.briretec.client.uitils.ThreadManager;
import com.briretec.client.uitils.UIUtils;
import com.briretec.client.usertrack.UserTrackHelper;
import com.briretec.client.view.AHDefaultActionBar;
import com.briretec.client.webview.pay.WebPayUtil;
import com.briretec.client.webview.security.RiskTipsView;
import com.briretec.client.webview.security.ViewRiskPageEvent;
import com.taobao.diandian.util.AHLog;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.common.BaseBrowsActivity;
import com.uc.alijkwebview.common.SelectCityOnlyEvent;
import com.uc.alijkwebview.common.ShareResultEvent;
import com.uc.alijkwebview.common.WebViewNightMode;
import com.uc.alijkwebview.taobao.utils.ShareDelegateManager;
import com.uc.alijkwebview.taobao.webview.BrowserFragment;
import com.uc.alijkwebview.taobao.webview.JKUriUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

@Route(path = "/web/openUrl")
public class BrowserActivity extends BaseBrowsActivity implements View.OnClickListener{
    public boolean hideCloseButton;
    protected ImageView mBtnRight;
    protected TextView mtxtRight;
    protected ImageView mBackBtn;
    protected View closeView;
    protected boolean isSupportLandscape = false;
    protected String mTitle="";
    protected String mPreTitle="";
    protected boolean isTempPreTitle = false;
    protected View mTargetView;
    protected boolean hideTopBar = false;
    protected boolean isCustomRight;
    protected WVCallBackContext cityCallback;
    protected boolean hideStatusBar = false;
    protected BrowserActionBar myActionBar;
    /**
     * Share entries set through setCustomItems; when non-empty, share() sends these instead of the
     * ones the page returns.
     */
    protected List customItems;
    /**
     * Status passed with setCustomItems and forwarded with the share request only when customItems
     * is used.
     */
    protected String auditStatus;

    protected String mUrl = "";
    protected String mEncodeUrl = "";

    @Override
    public boolean isExposureEnabled() {
        return true;
    }

    public BrowserFragment createFragment() {
        return new BrowserFragment();
    }

    protected BrowserFragment fragment;

    public BrowserFragment getBrowserFragment(){
        return fragment;
    }

    @Override
    public IAHActionBar getCustomActionBar() {
        myActionBar = new BrowserActionBar(this);
        return myActionBar;
    }

    @Override
    public String getEvct() {
        return "other";
    }

    @Override
    public Map<String, String> getPageUTParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("logkey", "webview");
        params.put("url", mEncodeUrl);
        if (mUrl != null && mUrl.contains("ahShareSource")) {
            String shareSource = JKUriUtil.getQueryParameter(mUrl, "ahShareSource");
            if (!TextUtils.isEmpty(shareSource)) {
                params.put("source", shareSource);
            }
        }
        return params;
    }

    @Override
    public String getspm() {
        return "alihospital_app.webview.0.0";
    }

    /**
     * Inner, non-static class, so its constructor fills the activity's mBackBtn, mTargetView and
     * closeView fields. initTitle relies on mTargetView having been set here.
     */
    public class BrowserActionBar extends AHDefaultActionBar {
        public BrowserActionBar(Context context) {
            this(context, null);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.selvodor_webview_white_actionbar;
        }

        public BrowserActionBar(Context context, AttributeSet attrs) {
            // A defStyle of -1 is passed through unchanged to the base action bar.
            this(context, attrs, -1);
        }

        public BrowserActionBar(Context context, AttributeSet attrs, int defStyle) {
            super(context,attrs,defStyle);
            mBackBtn = findViewById(R.id.left_back);
            mBackBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fragment !=null )
                    {
                        HashMap<String, String> params = new HashMap<>(2);
                        params.put("url", JKUriUtil.urlEncode(fragment.getCurrentUrl()));
                        UserTrackHelper.viewClicked("alihospital_app.article_detail.topbar.back", "feeds", params);
                    }
                    // Routes through the activity's onBackPressed so the fragment can consume the
                    // press, for example to go back in web history, before the activity closes.
                    onBackPressed();
                }
            });

            mTargetView = findViewById(R.id.target_view);
            closeView = findViewById(R.id.left_close);
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fragment !=null )
                    {
                        HashMap<String, String> params = new HashMap<>(2);
                        params.put("url",JKUriUtil.urlEncode(fragment.getCurrentUrl()));
                        UserTrackHelper.viewClicked("alihospital_app.article_detail_2nd.topbar.close","feeds",params);
                    }
                    ((Activity) getContext()).finish();
                }
            });

            TextView title = findViewById(R.id.fd_title);
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(context, R.color.ahwv_text_title));
            }
        }
    }

    @Override
    public String getPageUrl() {
        return (fragment != null ? fragment.getCurrentUrl() : null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. Request code 10000 goes only to the pay utility; every other code is
        // forwarded to the fragment.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10000:
                WebPayUtil.onAlipayActivityResult(data);
                break;
            default:
                if (fragment != null) {
                    fragment.onActivityResult(requestCode,resultCode,data);
                }
                break;
        }
    }

    public int getLayoutId() {
        return R.layout.selvodor_browser_activity_layout;
    }

    private void configureStatusBarForFullscreenFlutterExperience() {
        Window window = getWindow();
        int defaultSystemUiVisibility;
        // The flag is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ahwv_status_bar));
        defaultSystemUiVisibility = window.getDecorView().getSystemUiVisibility();
        // In day mode the light-status-bar flag gives dark icons on the light bar; in night mode
        // it is cleared so the icons turn light. Other existing visibility flags are kept.
        if (!WebViewNightMode.isNightMode(this)) {
            defaultSystemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            defaultSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(defaultSystemUiVisibility);

        String hexColor = Integer.toHexString((ContextCompat.getColor(this, R.color.ahwv_status_bar)));
        WebViewNightMode.debugResNight(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNight = WebViewNightMode.isNightMode(this);
        int bgColor = ContextCompat.getColor(this, R.color.ahwv_bg);
        int statusBarColor = ContextCompat.getColor(this, R.color.ahwv_status_bar);
        int iconTint = ContextCompat.getColor(this, R.color.ahwv_icon_tint);
        AHLog.Logw("BrowserActivity", "[DarkMode] isNight=" + isNight
                + " ahwv_bg=#" + Integer.toHexString(bgColor)
                + " ahwv_status_bar=#" + Integer.toHexString(statusBarColor)
                + " ahwv_icon_tint=#" + Integer.toHexString(iconTint)
                + " theme=" + getTheme()
                + " delegate.localNightMode=" + getDelegate().getLocalNightMode());
        // Styling runs before setContentView so the first frame already has the themed status bar.
        configureStatusBarForFullscreenFlutterExperience();
        // Registered before the fragment exists; ShareResultEvent handling uses fragment and
        // assumes it has been created by then.
        EventBus.getDefault().register(this);
        setContentView(getLayoutId());
        // initTitle must run before the fragment is created; it reads the same intent extras and
        // may set hideTopBar, which showActionBar checks.
        initTitle();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        // The fragment gets the whole extras bundle, including "url", rather than a filtered copy.
        fragment.setArguments(getIntent().getExtras());
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        isSupportLandscape = getIntent().getBooleanExtra("support_landscape", false);
        // Portrait unless landscape support is requested
        if(!isSupportLandscape){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void initTitle() {
        // Inflated without a parent and handed to the base class as the option-menu view; its
        // click lands in onClick under the right_icon id.
        mBtnRight = (ImageView) getLayoutInflater().inflate(R.layout.menu_item_right, null);
        mBtnRight.setOnClickListener(this);
        setOptionMenus(mBtnRight);

        mPreTitle = getIntent().getStringExtra("preTitle");
        isTempPreTitle = getIntent().getBooleanExtra("isTempPreTitle", false);
        // mTitle starts as the pre-title and may be null when the extra is absent.
        mTitle=mPreTitle;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrl = extras.getString("url");
            mEncodeUrl = JKUriUtil.urlEncode(mUrl);
            // Query values are compared case-insensitively against "1". hideTopBar takes
            // precedence: when it matches, hideNaviBarRightItem is never checked.
            if ("1".equalsIgnoreCase(JKUriUtil.getQueryParameter(mUrl, "hideTopBar"))) {
                hideStatusBar();
                hideTopBar = true;
            }else if( "1".equalsIgnoreCase(JKUriUtil.getQueryParameter(mUrl, "hideNaviBarRightItem"))){
                hideActionBarRight();
            }
        }

        // Runs after hideTopBar is decided, so a hidden top bar is never shown here.
        showActionBar(mTitle);
        // mTargetView is only assigned in BrowserActionBar's constructor, so the listener is
        // attached only when the custom bar was created.
        if(myActionBar != null) {
            mTargetView.setOnClickListener(this);
            HashMap<String, String> params=new HashMap<>(2);

            params.put("url", mEncodeUrl);
            UserTrackHelper.viewExposureBind("alihospital_app.article_detail.topbar.0",myActionBar,"feeds",params);

        }
        Objects.toString(mBtnRight);
        // This is a substring match on the whole URL, so "selvodor.com" in a query also matches.
        // INVISIBLE keeps the button's space in the bar.
        if (mUrl != null
                && (mUrl.contains("selvodor.com"))) {
            if (mBtnRight != null) {
                mBtnRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * hide the right icon in ActionBar
     */
    public void hideActionBarRight() {
        // Both right-side views are optional because mtxtRight is inflated lazily by
        // setActionBarRightText. GONE also removes their space in the bar.
        if (mBtnRight != null) {
            mBtnRight.setVisibility(View.GONE);
        }
        if (mtxtRight != null) {
            mtxtRight.setVisibility(View.GONE);
        }
    }

    /**
     * reset the title to default, only for tempTitle
     */
    public void resetTitleIfNec() {
        // Clears the title only when it was marked temporary and still equals the pre-title from
        // the intent. A title set later by the page is left alone.
        if (isTempPreTitle && mTitle != null && mTitle.equals(mPreTitle)) {
            setTitle("");
        }
    }

    /**
     * closeView is created by BrowserActionBar; the exposure is bound only when showing, with the
     * fragment's current URL encoded.
     */
    public void showCloseView(boolean mIsShowCloseButton) {
        if (mIsShowCloseButton) {
            closeView.setVisibility(View.VISIBLE);
            if(fragment !=null ) {
                HashMap<String, String> params=new HashMap<>(2);
                params.put("url",JKUriUtil.urlEncode(fragment.getCurrentUrl()));
                params.put("logkey", "close");
                UserTrackHelper.viewExposureBind("alihospital_app.article_detail_2nd.topbar.0",closeView,"feeds",params);
            }
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks are ignored until the fragment exists, since every branch uses its web view.
        if (v == null || fragment == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.right_icon:
                // isCustomRight is true after the page set its own right icon or text; the click
                // then goes to page script instead of the native share.
                if (isCustomRight) {
                    WVStandardEventCenter.postNotificationToJS(fragment.getWebView(), "TBNaviBar.rightItem.clicked", null);
                } else {
                    doShare();
                }
                break;
            case R.id.target_view:
                // Title-area tap: stop any fling and scroll the page back to the top.
                backTopWithStopFling(fragment.getWebView().getCoreView());
                break;
            case R.id.right_text:
                WVStandardEventCenter.postNotificationToJS(fragment.getWebView(), "TBNaviBar.rightItem.clicked", null);
                break;
            default:
                break;
        }
    }

    private void backTopWithStopFling(View source) {
        // A synthetic DOWN followed by CANCEL at (0,0) interrupts an ongoing fling scroll. Without
        // it, a running fling could carry on after scrollTo and move the page again.
        long now = System.currentTimeMillis();

        MotionEvent ev0 = MotionEvent.obtain(now, now,MotionEvent.ACTION_DOWN, 0, 0, 0);
        source.dispatchTouchEvent(ev0);

        MotionEvent ev1 = MotionEvent.obtain(now, System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
        source.dispatchTouchEvent(ev1);

        // scroll to the top 100ms after the fling has been cancelled
        ThreadManager.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                // Runs on the posted task, so fragment must still be attached when it fires.
                fragment.getWebView().getCoreView().scrollTo(0, 0);
                //调用js方法
                fragment.getWebView().evaluateJavascript("window.addEventListenerSelvodorBackTop&&window.addEventListenerSelvodorBackTop()", null);

            }
        }, 100L);
    }

    private void doShare() {
        // Calls a page-defined function that returns share data as a JSON string. If the function
        // is absent, the guarded expression yields no object and the fields stay null, so defaults
        // are used.
        fragment.getWebView().evaluateJavascript("window.getSelvodorDailyRecommendShareParams&&window.getSelvodorDailyRecommendShareParams()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String params) {
                String title = null;
                String content = null;
                String imageUrl = null;
                String link = null;
                String isPoster = null;
                String posterUrl = null;
                String posterQRCodeUrl = null;
                String customItemsOnly = null;
                List customItems = null;
                if (params != null) {
                    try {
                        JSONObject paramsJson = new JSONObject(params);
                        // getString throws when a key is missing. The catch then leaves that field
                        // and all later ones null, so they fall back to defaults, while optString
                        // keys yield "" instead.
                        title = paramsJson.getString("title");
                        // Title and content are cut to 50 characters; an 80-character title keeps
                        // characters 0 to 49.
                        if (title != null && title.length() > 50) title = title.substring(0,50);
                        content = paramsJson.getString("content");
                        if (content != null && content.length() > 50) content = content.substring(0,50);
                        imageUrl = paramsJson.getString("imageUrl");
                        link = paramsJson.getString("link");
                        isPoster = paramsJson.optString("isPoster");
                        posterUrl = paramsJson.optString("posterUrl");
                        posterQRCodeUrl = paramsJson.optString("posterQRCodeUrl");

                        String customItemsJson = paramsJson.optString("customItems");
                        customItemsOnly = paramsJson.optString("customItemsOnly");
                        // Parsed only when the value looks like a JSON array; any other text
                        // leaves the page's custom items null.
                        if (!TextUtils.isEmpty(customItemsJson) && customItemsJson.startsWith("[")) {
                            customItems = JSON.parseObject(customItemsJson, List.class);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Fallbacks: title follows getShareTitle, content and thumbnail come from the
                // share delegate defaults, and link defaults to the fragment's current URL.
                // isPoster and customItemsOnly accept "true" or "1"; anything else, including "",
                // is false.
                share(getShareTitle(title),
                        TextUtils.isEmpty(content) ? ShareDelegateManager.getDefaultBody() : content,
                        TextUtils.isEmpty(imageUrl) ? ShareDelegateManager.getDefaultThumb() : imageUrl,
                        TextUtils.isEmpty(link) ? fragment.getCurrentUrl() : link,
                        "true".equals(isPoster) || "1".equals(isPoster),
                        posterUrl, posterQRCodeUrl, customItems,
                        "true".equals(customItemsOnly) || "1".equals(customItemsOnly));
            }
        });
    }

    /**
     * Tried in order: the page's title, the current bar title, then the string resource, skipping
     * null or empty values at each step.
     */
    private String getShareTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        }
        return getResources().getString(R.string.webview_share_title);
    }

    public void share(String title, String content, String imageUrl, String link,
                         boolean isPoster, String posterUrl, String posterQRCodeUrl,
                         List customModels, boolean customItemsOnly) {
        if(fragment !=null ) {
            HashMap<String, String> params = new HashMap<>(2);
            params.put("url",JKUriUtil.urlEncode(fragment.getCurrentUrl()));

            UserTrackHelper.viewClicked("alihospital_app.article_detail.topbar.share","feeds",params);
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("shareUrl", link);
        paramsMap.put("title", title);
        paramsMap.put("content", content);
        paramsMap.put("imageUrl", imageUrl);
        paramsMap.put("isPoster", isPoster);
        paramsMap.put("posterUrl", posterUrl);
        paramsMap.put("posterQRCodeUrl", posterQRCodeUrl);
        paramsMap.put("customItemsOnly", customItemsOnly);
        // The field set by setCustomItems wins over customModels. Source becomes "communityPage"
        // with auditStatus attached; otherwise source is "webviewPage" with the page's items,
        // which may be null.
        if (customItems != null && !customItems.isEmpty()) { // 优先用后台下发的
            paramsMap.put("source", "communityPage");
            paramsMap.put("customItems", customItems);
            paramsMap.put("auditStatus", auditStatus);
        } else {
            paramsMap.put("source", "webviewPage");
            paramsMap.put("customItems", customModels);
        }
        ShareDelegateManager.getShareDelegate().share(paramsMap);
    }

    /**
     * Called on the main thread by EventBus. It passes the channel and result into the page's
     * report function as two quoted string arguments.
     */
    public void onEventMainThread(ShareResultEvent event) {
        if (event == null) {
            return;
        }
        AHLog.Logi("BrowserActivity", "getBriretecShareCallback recieve event");
        final String javascriptInterface = String.format("window.reportJSBriretecShareResult&&window.reportJSBriretecShareResult(\"%s\",\"%s\")", event.channel, event.result);
        fragment.getWebView().evaluateJavascript(javascriptInterface, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AHLog.Logi("BrowserActivity", "getBriretecShareCallback success");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back; only when it returns false does the
        // activity's default back run.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void setTitle(String title) {
        // A null title is stored as "". The bar is redrawn only when an action bar exists and is
        // currently showing.
        mTitle = (title == null ? "" : title);
        ActionBar ab = getSupportActionBar();
        if (ab != null && ab.isShowing()) {
            showActionBar(title);
        }
    }

    @Override
    public void showActionBar(String title){
        mTitle = title;
        AHLog.Logi(TAG, "showActionBar title: " + title +",hideTopBar = "+hideTopBar);
        // With the top bar hidden, mTitle is still updated so later share titles can use it, but
        // the bar itself is not shown.
        if (hideTopBar == false) {
            super.showActionBar(title);
        }
    }

    public void hideStatusBar() {
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // The flag is required for the transparent colors above to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 支持颜色设置

        int defaultSystemUiVisibility = 0;
        // The three layout flags let the page draw under the transparent status and navigation
        // bars while keeping insets stable. The value starts from 0, so any earlier visibility
        // flags are dropped.
        defaultSystemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        defaultSystemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        defaultSystemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!WebViewNightMode.isNightMode(this)) {
            defaultSystemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            defaultSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(defaultSystemUiVisibility);
    }

    public void showStatusBar() {
        Window window = getWindow();
        // Starting from 0 clears the layout-fullscreen flags set by hideStatusBar, bringing
        // content back below the bars. In night mode the value simply stays 0.
        int defaultSystemUiVisibility = 0;

        if (!WebViewNightMode.isNightMode(this)) {
            defaultSystemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            defaultSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        window.getDecorView().setSystemUiVisibility(defaultSystemUiVisibility);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 支持颜色设置
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ahwv_status_bar));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ahwv_nav_bar));
    }

    public void setCustomItems(String customItemsStr, String status) {
        // customItems is replaced on every call. With an empty or null list and status "4", the
        // right button is hidden.
        customItems = JSON.parseObject(customItemsStr, List.class);
        auditStatus = status;
        if ((customItems == null || customItems.isEmpty()) && TextUtils.equals("4", status)) {
            hideActionBarRight();
        }
    }

    public void setActionBarRightDrawable(Drawable rightView) {
        setOptionMenus(mBtnRight);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageDrawable(rightView);
        // Marks the right button as page-owned, so its clicks go to page script instead of
        // sharing.
        isCustomRight = true;
    }

    public void setActionBarRightText(String rightView) {
        if (mtxtRight == null) {
            // The text view is inflated once and reused. setOptionMenus swaps it in place of the
            // icon view.
            mtxtRight = (TextView) getLayoutInflater().inflate(R.layout.menu_item_right_text, null);
            mtxtRight.setOnClickListener(this);
        }
        setOptionMenus(mtxtRight);
        mtxtRight.setVisibility(View.VISIBLE);
        mtxtRight.setText(rightView);
        isCustomRight = true;
    }

    public void clearActionBarRight() {
        // Restores the default share icon and sends right-button clicks back to the native share.
        setOptionMenus(mBtnRight);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.selvodor_wv_share);
        isCustomRight = false;
    }

    private void showEllipsisShareBtn() {
        Drawable shreDrawable = getResources().getDrawable(R.drawable.selvodor_wv_share_ellipsis);
        // Reuses the drawable setter for the icon, then resets isCustomRight so the ellipsis icon
        // still triggers doShare.
        setActionBarRightDrawable(shreDrawable);
        isCustomRight = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The themed status bar is re-applied on every resume, except when the top bar is hidden,
        // where the transparent full-screen layout from hideStatusBar must stay.
        if(hideTopBar == false) {
            configureStatusBarForFullscreenFlutterExperience();
        }
        String shareSource = null;
        if (mUrl != null && mUrl.contains("ahShareSource")) {
            shareSource = JKUriUtil.getQueryParameter(mUrl, "ahShareSource");
        }

        // The exposure with the share source is bound only when the launch URL carried an
        // ahShareSource value.
        if(fragment != null && shareSource != null) {
            HashMap<String, String> params = new HashMap<>(5);
            params.put("url",JKUriUtil.urlEncode(fragment.getCurrentUrl()));
            params.put("source", shareSource);
            UserTrackHelper.viewExposureBind("alihospital_app.article_detail_2nd.topbar.0", fragment.getWebView(), "feeds", params);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no event handler runs against a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void setCityCallback(WVCallBackContext cityCallback) {
        // Holds a single pending request; a new call replaces any earlier one that has not been
        // answered.
        this.cityCallback = cityCallback;
    }

    /**
     * Answers the pending city request once: an empty result is reported as the error "no select",
     * otherwise success with the result. The callback is then cleared, so later events are ignored
     * until setCityCallback is called again.
     */
    public void onEventMainThread(SelectCityOnlyEvent event) {
        if (event == null) {
            return;
        }

        if (cityCallback != null) {
            String cityResult = event.cityResult;
            if (TextUtils.isEmpty(cityResult)) {
                cityCallback.error("no select");
            } else {
                cityCallback.success(cityResult);
            }

            cityCallback = null;
        }
    }

    private RiskTipsView riskTipsView;

    public void onEventMainThread(ViewRiskPageEvent viewRiskPageEvent) {
        // An empty event host applies to any page. Otherwise the tip shows only when it matches
        // the host of the fragment's current URL.
        if (!TextUtils.isEmpty(viewRiskPageEvent.host) && !viewRiskPageEvent.host.equals(JKUriUtil.getHost(getPageUrl()))) {
            return;
        }

        // Created lazily, once per activity, as a full-width 36dp strip in the page container.
        // Later events only call show on the same view.
        if (riskTipsView == null) {
            RelativeLayout rootLayout = findViewById(R.id.web_page_container);
            riskTipsView = new RiskTipsView(this);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(this, 36));
            rootLayout.addView(riskTipsView, relativeParams);
        }

        riskTipsView.show();
    }
}
