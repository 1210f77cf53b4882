package com.dramelor.sdk.admin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.util.ContentUtils;

import com.dramelor.sdk.inter.ILoadHtmlFileInterface;
import com.dramelor.sdk.view.AbsZhView;

import java.io.File;

/**
 * The HTML reader's page: shows the unpacked article page (full text or trial) of the loaded
 * article, searches in it and reports taps on it.
 */
public class ZhHtmlView extends AbsZhView implements ILoadHtmlFileInterface {

    public WebView webView;
    public OnLoadFinishedListener loadFinishedListener;
    public OnHtmlClickListener htmlClickListener;

    public ZhHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        webView = new WebView(mContext);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadFinishedListener != null) {
                    loadFinishedListener.onLoadFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (loadFinishedListener != null) {
                    loadFinishedListener.onLoadFailed();
                }
            }
        });
        final GestureDetector tapDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (htmlClickListener != null) {
                    htmlClickListener.onClickContent();
                }
                return false;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only watches. Returning false leaves every event to the WebView, so
                // scrolling, links and selection still work.
                tapDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public void Loadfile() {
        File page = new File(ContentUtils.createLoader(mContent).getPassedFile());
        webView.loadUrl("file://" + page.getAbsolutePath());
    }

    @Override
    public void moveToId(String id) {
        // Single quotes are removed from the id so it cannot end the script's string literal; if
        // no element has that id, nothing scrolls.
        webView.evaluateJavascript("var e=document.getElementById('" + id.replace("'", "") + "');if(e){e.scrollIntoView();}", null);
    }

    @Override
    public void search(String key) {
        // Highlights all matches asynchronously. next(true) moves to the next match and
        // next(false) to the previous one, and clearFind removes the highlights.
        webView.findAllAsync(key);
    }

    @Override
    public void next(boolean isNext) {
        webView.findNext(isNext);
    }

    @Override
    public void clearFind() {
        webView.clearMatches();
    }

    @Override
    public void setTextStyle(String imgUrl, int txtSize, int txtColor) {
        setTextSize(txtSize);
        // Only the RGB part of the colour is used, so 0xFF336699 becomes "336699".
        webView.evaluateJavascript("document.body.style.color='#" + String.format("%06X", 0xFFFFFF & txtColor) + "';", null);
    }

    @Override
    public void setTextSize(int newVal) {
        // Text zoom is a percentage, with 100 as normal size.
        webView.getSettings().setTextZoom(newVal);
    }

    @Override
    public void setBgColor(String bgColor) {
        // The colour is set both on the view and on the page body; bgColor must be a form that
        // Color.parseColor accepts.
        webView.setBackgroundColor(Color.parseColor(bgColor));
        webView.evaluateJavascript("document.body.style.background='" + bgColor + "';", null);
    }

    @Override
    public void setBtText(String text) {
    }

    @Override
    public void destory() {
        // After destroy, the WebView must not be used again.
        webView.destroy();
    }

    @Override
    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        loadFinishedListener = listener;
    }

    @Override
    public void setHtmlClickListener(OnHtmlClickListener listener) {
        htmlClickListener = listener;
    }
}
