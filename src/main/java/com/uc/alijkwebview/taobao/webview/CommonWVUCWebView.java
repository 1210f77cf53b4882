/*
 * Extends the hybrid WebView with a themed background, a custom network error page, back handling
 * that finishes the hosting Activity when nothing is left, and touch handling that lets an outer
 * container take a gesture once the page over-scrolls. handleMessage reacts to the codes 400, 401
 * and 402 that CommonUCWebViewClient sends for start, finish and error, keeping isError in step
 * and showing or clearing action bar items on a BrowserActivity. The touch listener and
 * coreOverScrollBy share didOverScrollX: a touch down clears it, over-scrolling sets it, and each
 * move passes the result to the grandparent view.
 */
package com.uc.alijkwebview.taobao.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.briretec.client.usertrack.UserTrackHelper;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.common.WebViewNightMode;
import com.uc.alijkwebview.taobao.webview.errorview.AhPageErrorView;

import java.util.HashMap;
import java.util.Map;

public class CommonWVUCWebView extends WVUCWebView {
    private static final String TAG = "CommonWVUCWebView";


    /**
     * 是否已设置自定义的错误显示页面
     */
    private boolean isErrorViewSet = false;
    /**
     * True after a 402 message until the next 400 or 401; at 401 it decides whether the action bar
     * needs clearing.
     */
    private boolean isError = false;

    /**
     * Overwritten by every loadUrl call, so it holds the most recent URL requested through either
     * overload.
     */
    private String mFirstLoadUrl;
    /**
     * Starts true so moves seen before any touch down leave the grandparent free to intercept.
     */
    private boolean didOverScrollX = true;

    public CommonWVUCWebView(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
        init();
    }

    public CommonWVUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommonWVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWVUCWebView(Context context) {
        super(context);
        init();
    }

    private void applyNightBackground() {
        Context ctx = WebViewNightMode.themedResourceContext(getContext());
        // The colour is resolved through the context from WebViewNightMode and applied to both
        // this view and the inner core view, so neither shows a different background.
        int color = ContextCompat.getColor(ctx, R.color.ahwv_bg);
        setBackgroundColor(color);

        View inner = getCoreView();
        if (inner != null) {
            inner.setBackgroundColor(color);
        }
        Integer.toHexString(color);
        WebViewNightMode.isNightMode(getContext());
        WebViewNightMode.debugResNight(getContext());
    }

    private void init() {
        applyNightBackground();
        // The listener only observes: it returns false, so the WebView still receives every event.
        this.setOnTouchListener(onTouchListener);
    }


    @Override
    public boolean back() {
        // When the base cannot go back and the loaded-page count is zero or less, the hosting
        // Activity is finished; true is returned in every case, so callers always treat back as
        // handled.
        if(!super.back()){
            if (getPageLoadedCount() <= 0){
                if (context != null && context instanceof Activity){
                    Activity activity = (Activity)context;
                    activity.finish();
                }
            }
        }
        return true;
    }


    @Override
    public boolean canScrollVertically(int direction) {
        // Asks the core view, which does the actual scrolling, so parents get its real scroll
        // state.
        if (getCoreView() != null) {
            return getCoreView().canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean coreOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Any over-scroll during the gesture lets the grandparent intercept on the following
        // moves.
        didOverScrollX = true;
        return super.coreOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public String getFirstLoadUrl() {
        return mFirstLoadUrl;
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        switch (msg.what) {
            // page started
            case 400: {
                isError = false;
                break;
            }
            // page finished
            case 401: {
                // Clears the right-hand action bar items only when the error view is showing but
                // no error arrived since the last start, that is, after a successful reload.
                if (getWvUIModel().isErrorShow() && !isError) {
                    if (context instanceof BrowserActivity) {
                        BrowserActivity activity = (BrowserActivity) context;
                        activity.clearActionBarRight();
                    }
                }
                isError = false;
                break;
            }
            // page error
            case 402: {
                isError = true;
                // The error view is built once per WebView and then kept in the UI model for later
                // errors.
                if(!isErrorViewSet) {
                    isErrorViewSet = true;
                    AhPageErrorView view = new AhPageErrorView(getContext());
                    view.setmAhTextLine1(getResources().getString(R.string.webview_net_error_title));
                    view.setmAhTextLine2(getResources().getString(R.string.webview_net_error_des));
                    if (context instanceof BrowserActivity) {
                        BrowserActivity activity = (BrowserActivity) context;
                        activity.hideActionBarRight();
                    }
                    // The refresh button records a click with the URL-encoded current URL before
                    // reloading.
                    view.setOnRefreshClickListener(new AhPageErrorView.IErrorRefreshClickListener() {
                        @Override
                        public void onErrorRefreshClick() {
                            HashMap<String, String> pageProperties = new HashMap<>(2);
                            pageProperties.put("url", JKUriUtil.urlEncode(getCurrentUrl()));
                            UserTrackHelper.viewClicked("alihospital_app.article_detail.topbar.reload",
                                                     "feeds",
                                                     pageProperties);//打点
                            mWebView.reload();
                        }
                    });
                    getWvUIModel().setErrorView(view);
                }
                break;
            }
            default:
                break;
        }
        // Every message, handled here or not, is still passed on to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        mFirstLoadUrl = url;
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        super.loadUrl(url, extraHeaders);
        mFirstLoadUrl = url;
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    didOverScrollX = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //手指按中状态向上或向下滑动时，判断网页是否滚动到了顶端或者底部，
                    //底部or顶端，并且在滚动手势是由上到下or由下到上的，则事件被父布局拦截
                    if (getParent() != null && getParent().getParent() != null) {
                        // Example: after a down, a move with no over-scroll sends true, so the
                        // grandparent cannot take the gesture; once coreOverScrollBy has run,
                        // moves send false and it may intercept.
                        getParent().getParent().requestDisallowInterceptTouchEvent(!didOverScrollX);
                    }
                    break;
                default:

                    // Up, cancel and any other action release the grandparent's interception lock.
                    if (getParent() != null && getParent().getParent() != null) {
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    break;
            }
            return false;
        }
    };

}
