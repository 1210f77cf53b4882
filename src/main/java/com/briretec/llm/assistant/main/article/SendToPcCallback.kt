/*
 * A WebView callback context whose success override ignores the returned string and does nothing.
 */
package com.briretec.llm.assistant.main.article

import android.taobao.windvane.jsbridge.WVCallBackContext

import com.uc.alijkwebview.taobao.webview.CommonWVUCWebView

class SendToPcCallback(webView: CommonWVUCWebView) : WVCallBackContext(webView) {
    override fun success(retString: String?) {

    }
}
