package com.briretec.llm.assistant.main.webview

import android.content.Context

import com.briretec.flutter.api.webview.WebViewDebugHeaderConfig
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient
import com.uc.alijkwebview.taobao.utils.UrlFilter
import com.uc.webview.export.WebView

/**
 * The app's page client: a page of a host that the debug panel names (WebViewDebugHeaderConfig) is loaded
 * with the panel's headers; everything else goes to CommonUCWebViewClient.
 */
open class DebugHeaderWebViewClient : CommonUCWebViewClient {

    constructor(context: Context) : super(context)

    constructor(context: Context, filter: UrlFilter?) : super(context, filter)

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val headers = WebViewDebugHeaderConfig.load(view?.context).headersForUrl(url)
        if (view != null && url != null && headers.isNotEmpty()) {
            view.loadUrl(url, headers)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
