/*
 * Base for full-screen web pages without an action bar. `onCreate` builds the page URL from
 * `AppGlobals.webBaseUrl`, the subclass's path and optional query params. It stores the URL in the
 * intent as `url` before calling the parent, so the value is already there when the parent's
 * `onCreate` runs. The page is hosted in a `DebugHeaderBrowserFragment`. On the first `onResume`
 * the activity caches the fragment's web view, pins text zoom to 100, registers the JS bridge and
 * extends the user agent.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.os.Bundle
import android.taobao.windvane.extra.uc.WVUCWebView
import android.text.TextUtils
import androidx.annotation.CallSuper
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.WebViewDarkModeHelper
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.webview.DebugHeaderBrowserFragment
import com.uc.alijkwebview.taobao.webview.BrowserFragment

/**
 * 无actionbar模式下的继承webActivity
 */
abstract class BaseNoActionBarWebWebActivity : NoActionBarBrowserActivity() {
    /**
     * Stays null until the first `onResume`. Its non-null value marks that web view setup has
     * already run.
     */
    var mWebView: WVUCWebView? = null

    abstract fun getWebViewUrl(): String

    /**
     * Should return a query string without a leading `?`, and empty means no query. For example,
     * `a=1` yields base + path + `?a=1&statusBarHeight=N`.
     */
    open fun handleParams(intent: Intent): String {
        return ""
    }

    /**
     * 获取webview拓展js 该js的name就是当前js中window调用时的身位
     */
    open fun getJavaScriptBridge(): AlidoctorJavaScriptBridge {
        return AlidoctorJavaScriptBridge()
    }

    override fun createFragment(): BrowserFragment {
        val browserFragment = DebugHeaderBrowserFragment();
        return browserFragment;
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        val params = handleParams(intent)
        // `statusBarHeight` is appended only when params are non-empty, so pages opened without
        // params never receive it.
        val realWebViewUrl = if (TextUtils.isEmpty(params)) {
            AppGlobals.webBaseUrl + this.getWebViewUrl()
        } else {
            AppGlobals.webBaseUrl + this.getWebViewUrl() + "?" + params + "&statusBarHeight=" + StatusBarUtil.getStatusBarHeight(this)
        }
        //先把url塞到intent里面去
        getIntent().putExtra("url", realWebViewUrl)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Setup runs once, on the first resume. By then the fragment's web view must exist, or the
        // `!!` below throws.
        if (mWebView == null) {
            mWebView = browserFragment.webView
            mWebView!!.settings.setTextZoom(100)
            //设置js扩展bridge
            val javaScriptBridge = getJavaScriptBridge()
            mWebView!!.addJsObject(javaScriptBridge.name, javaScriptBridge)
            //设置ua
            assembleWindVaneUA()
        }
    }

    private fun printStackTrace() {
        for (stack in Thread.currentThread().stackTrace) {
            stack.toString()
        }
    }

    /**
     * The WindVane token is added only when the default agent lacks it, so it is never duplicated.
     * The dark-mode helper then extends the result before it is set.
     */
    private fun assembleWindVaneUA() {
        val settings = mWebView!!.settings
        var defaultUA = settings.userAgentString
        val windvaneUa = " WindVane/8.5.0"
        if (!defaultUA.contains("WindVane")) {
            defaultUA = defaultUA + windvaneUa
        } else {
            log("do not add windvane ua, defaultUA：$defaultUA", TAG)
        }
        val newUa = WebViewDarkModeHelper.appendDarkModeUA(defaultUA, this)
        log("newUA：$newUa", TAG)
        settings.setUserAgentString(newUa)
    }
}
