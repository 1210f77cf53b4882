/*
 * Passes page titles to BrowserWebChromeClient unchanged, except that one exact title string is
 * replaced with an empty title.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context
import com.uc.alijkwebview.taobao.webview.BrowserWebChromeClient
import com.uc.webview.export.WebView

class CustomWebChormeClient(context: Context) : BrowserWebChromeClient(context) {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, if ("氢离子" == title) "" else title)
    }
}
