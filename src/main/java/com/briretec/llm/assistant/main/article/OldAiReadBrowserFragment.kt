/*
 * Fragment that shows an article in a UC web view with AiReadWebViewClient as its client. It turns
 * off refresh, load-more and over-scroll drag on the inherited refresh layout. On every resume it
 * enables zoom, registers two JavaScript bridges and rebuilds the user agent. Because onResume
 * repeats, initWebView also runs again each time.
 */
package com.briretec.llm.assistant.main.article

import android.os.Bundle
import android.taobao.windvane.extra.uc.WVUCWebView
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.view.View

import com.briretec.llm.assistant.main.utils.WebViewDarkModeHelper
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.webview.AiReadWebViewClient
import com.briretec.llm.assistant.main.webview.DebugHeaderBrowserFragment
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient
import com.ut.device.UTDevice

class OldAiReadBrowserFragment: DebugHeaderBrowserFragment() {


    override fun createWebViewClient(): CommonUCWebViewClient {
        return AiReadWebViewClient(requireActivity())
    }

    override fun onResume() {
        super.onResume()

        getWebView()?.let {
            it.settings?.apply {
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }

        initWebView(getWebView())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Header and footer views are hidden inside post, so this runs on a later pass of the UI
        // thread rather than right away.
        mSmartRefreshLayout?.apply {
            setEnableRefresh(false)
            setEnableLoadMore(false)
            setEnableOverScrollDrag(false)
            //隐藏刷新头布局和加载更多布局
            post {
                // 隐藏刷新头布局
                refreshHeader?.view?.visibility = View.GONE

                // 隐藏加载更多布局
                refreshFooter?.view?.visibility = View.GONE
            }
        }

    }



    /**
     * initWebView reads this on each onResume and registers it as AHReadJSBridge, so assign it
     * before the fragment resumes.
     */
    var pageJSBridge: WVApiPlugin? = null
    private val ahJSBridge = AlidoctorJavaScriptBridge()


    private fun initWebView(webview: WVUCWebView?) {
        webview?.apply {
            addJsObject("AHReadJSBridge", pageJSBridge)
            addJsObject(ahJSBridge.name, ahJSBridge)

            // UA
            val settings = settings
            val defaultUA = settings.userAgentString
            val utdid = UTDevice.getUtdid(activity)
            var newUA = defaultUA
            // The contains checks keep repeated resumes from appending the same tag twice. For
            // example, "Mozilla/5.0" with device id X becomes "Mozilla/5.0 utdid(X)
            // WindVane/8.5.0", and a later pass leaves that string unchanged.
            if (!defaultUA.contains(utdid)) {
                newUA = defaultUA + " utdid(" + utdid + ")"
            }
            if (!newUA.contains("WindVane")) {
                newUA = newUA + " WindVane/8.5.0"
            } else {
                log("do not add windvane ua, defaultUA：$newUA", "ReadArticleActivity")
            }

            // 添加深色模式 UA 标识
            newUA = WebViewDarkModeHelper.appendDarkModeUA(newUA, requireActivity())
            log("newUA：$newUA", "ReadArticleActivity")
            settings.userAgentString = newUA

            // 应用当前应用的深色模式设置
            WebViewDarkModeHelper.applyDarkModeForUCWebView(this, requireActivity())
        }

    }
}
