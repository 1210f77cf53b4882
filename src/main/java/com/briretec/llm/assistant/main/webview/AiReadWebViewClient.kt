/*
 * Passes each finished page load, after the base client handles it, to the WebView's context when
 * that context implements IAiWebViewClientCallback.
 */
package com.briretec.llm.assistant.main.webview

import android.content.Context

import com.uc.webview.export.WebView

class AiReadWebViewClient(context: Context) : DebugHeaderWebViewClient(context) {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (view != null && view.context is IAiWebViewClientCallback) {
            (view.context as IAiWebViewClientCallback).onPageFinished(view, url)
        }
    }

}
