package com.briretec.llm.assistant.main.webview

import com.briretec.flutter.api.webview.WebViewDebugHeaderConfig
import com.uc.alijkwebview.taobao.webview.BrowserFragment
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient
import com.uc.webview.export.WebView

/**
 * The app's web page fragment: its client is a [DebugHeaderWebViewClient], and a page whose host
 * the debug-header settings name loads with those headers.
 */
open class DebugHeaderBrowserFragment : BrowserFragment() {
    override fun createWebViewClient(): CommonUCWebViewClient? {
        return DebugHeaderWebViewClient(requireActivity())
    }

    override fun loadUrl(webView: WebView, url: String?) {
        val headers = WebViewDebugHeaderConfig.load(webView.context).headersForUrl(url)
        if (headers.isEmpty()) super.loadUrl(webView, url) else webView.loadUrl(url, headers)
    }
}
