package com.briretec.llm.assistant.main.webview

import android.content.Context
import com.briretec.flutter.api.webview.WebViewDebugHeaderConfig
import com.uc.alijkwebview.taobao.utils.UrlFilter
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient
import com.uc.webview.export.WebView

/**
 * The app's web client: a link to a host the debug-header settings name is loaded again with
 * those headers; all else goes to the common client.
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
