/*
 * Intercepts WebView navigation to a portal URL. For a user whose userRole is 0, it restores login
 * cookies and reloads the page once per client instance; in every other case it defers to
 * DebugHeaderWebViewClient.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.webview.DebugHeaderWebViewClient
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.utils.MessageUtils
import com.taobao.login4android.Login
import com.uc.webview.export.WebView

class CustomUCWebViewClient(context: Context) : DebugHeaderWebViewClient(context) {
    /**
     * Captured once at construction, so a later change of AppGlobals.userInfo cannot turn the
     * retry on or off for this client.
     */
    private val enable: Boolean

    private var retryCount = 0

    init {
        val userInfo = AppGlobals.userInfo
        enable = userInfo != null && userInfo.userRole == 0
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url.isNullOrEmpty().not() && url?.contains("page.alidoctor/main/portal") == true){
            AppGlobals.refreshUserInfoAsync()
            if (enable) {
                val userInfo = AppGlobals.userInfo
                if (userInfo != null && userInfo.userRole == 0) {
                    // retryCount starts at 0, so the first matching URL reloads the page and sets
                    // it to 1; every later match falls through to the super call.
                    if (retryCount < 1) {//最多重试一次
                        retryCount++
                        try {
                            Login.session.recoverCookie()
                        } catch (e: Exception) {
                            loge("safeCall", e)
                        }
                        view?.reload()
                        if (GlobalConfig.isDev()) {
                            MessageUtils.showToast("reload")
                        }
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
