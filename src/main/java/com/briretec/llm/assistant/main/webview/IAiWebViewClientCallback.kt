/*
 * Implemented by a WebView's context to learn when pages finish.
 */
package com.briretec.llm.assistant.main.webview

import com.uc.webview.export.WebView

interface IAiWebViewClientCallback {

    fun onPageFinished(view: WebView?, url: String?)

}
