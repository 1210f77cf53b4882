package com.briretec.llm.assistant.main.webview

import com.briretec.flutter.api.webview.WebViewDebugHeaderConfig
import com.uc.alijkwebview.taobao.webview.BrowserFragment
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient
import com.uc.webview.export.WebView

/**
 * The app's web page fragment: pages load through DebugHeaderWebViewClient, and the first page of a host
 * that the debug panel names (WebViewDebugHeaderConfig) carries the panel's headers.
 */
open class DebugHeaderBrowserFragment : BrowserFragment() {

    override fun createWebViewClient(): CommonUCWebViewClient? = DebugHeaderWebViewClient(requireActivity())

    override fun loadUrl(webView: WebView, url: String?) {
        val headers = WebViewDebugHeaderConfig.load(webView.context).headersForUrl(url)
        if (url != null && headers.isNotEmpty()) {
            webView.loadUrl(url, headers)
        } else {
            super.loadUrl(webView, url)
        }
    }
}
