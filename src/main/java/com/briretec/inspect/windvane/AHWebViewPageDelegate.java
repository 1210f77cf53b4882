/*
 * Page hooks for the UC-based WebView. It supplies the statistics-reporting client, and when a
 * view is created it registers stat tracking and applies both app-level dark mode and the UC
 * kernel's global night mode. It keeps the view so that onDestroy can remove its stat entry.
 */
package com.briretec.inspect.windvane;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;

import com.briretec.inspect.theme.ThemeManager;
import com.briretec.llm.assistant.main.utils.WebViewDarkModeHelper;
import com.uc.alijkwebview.taobao.webview.IWebViewPageDelegate;
import com.uc.webview.export.extension.UCSettings;

import java.lang.reflect.Method;

public class AHWebViewPageDelegate implements IWebViewPageDelegate {

    private WVUCWebView webView;

    @Override
    public WVUCWebViewClient createWVUCWebViewClient(Context context) {
        // The URL filter passed to the client is null.
        return new AHAicWebViewClient(context, null);
    }

    @Override
    public void onDestroy() {
        // If onDestroy runs before onWebViewCreated, webView is still null, and AHWVStat.onDestroy
        // returns without doing anything.
        AHWVStat.getInstance().onDestroy(webView);
    }

    @Override
    public void onWebViewCreated(Context context, WVUCWebView wvuC) {
        AHWVStat.getInstance().create(wvuC);
        // 为ALIJKWebView自身应用深色模式
        WebViewDarkModeHelper.applyDarkModeForUCWebView(wvuC, context);
        // 应用UC内核网页自带的深色模式
        applyUCNightMode(context);
        // The view is stored only after the stat entry exists and the theming is applied.
        this.webView = wvuC;
    }

    /**
     * 设置UC内核的日夜间模式
     */
    private void applyUCNightMode(Context context) {
        try {
            boolean isNightMode = ThemeManager.isDarkModeActive();
            Class<? extends UCSettings> ucSettingsClass = UCSettings.class;
            Method method = ucSettingsClass.getMethod("setGlobalBoolValue", String.class, boolean.class);
            // invoke with a null receiver calls setGlobalBoolValue as a static method, setting the
            // global "IsNightMode" flag from the current theme. Any reflection failure is
            // swallowed, so the night mode setting is left as it was.
            method.invoke(null, "IsNightMode", isNightMode);
        } catch (Exception e) {
        }
    }
}
