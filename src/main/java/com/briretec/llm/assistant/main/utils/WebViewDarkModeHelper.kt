package com.briretec.llm.assistant.main.utils

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.briretec.inspect.theme.ThemeManager

/**
 * Dark mode for web pages: while the app shows its dark theme, system web views render dark and
 * the user agent tells H5 pages so.
 */
object WebViewDarkModeHelper {
    private const val DARK_UA = " AppDarkMode/1"

    @JvmStatic
    fun applyDarkModeIfNeeded(settings: WebSettings, context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            settings.forceDark = if (ThemeManager.isDarkModeActive()) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
        }
    }

    /** The same for the app's web core: its pages render dark while the app is dark. */
    @JvmStatic
    fun applyDarkModeForUCWebView(webView: com.uc.webview.export.WebView?, context: Context) {
        webView?.settings?.let { applyDarkModeIfNeeded(it.coreSettings, context) }
    }

    @JvmStatic
    fun appendDarkModeUA(ua: String?, context: Context): String {
        val base = (ua ?: "").replace(DARK_UA, "")
        return if (ThemeManager.isDarkModeActive()) base + DARK_UA else base
    }
}
