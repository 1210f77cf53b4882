/*
 * Shows a web page in the browser fragment base with refresh and load-more turned off. Each time
 * the fragment resumes, it sets the WebView's zoom, user agent, dark mode and JavaScript bridge.
 * It also reports page exposure to UT analytics. Tracking params are read from the fragment
 * arguments in onCreate. Resuming or becoming visible reports an appearance, and pausing or
 * becoming hidden reports a disappearance. The isShow flag pairs the two, so a disappearance is
 * sent only after an appearance. Appearance is reported only while the host ReadArticleActivity
 * says its current page is "translate".
 */
package com.briretec.llm.assistant.main.article

import android.annotation.SuppressLint
import android.os.Bundle
import android.taobao.windvane.extra.uc.WVUCWebView
import android.text.TextUtils
import android.view.View

import com.briretec.llm.assistant.main.utils.WebViewDarkModeHelper
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.webview.AiReadWebViewClient
import com.briretec.llm.assistant.main.webview.DebugHeaderBrowserFragment
import com.taobao.selvodor.statistics.JKSpmUtil
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient
import com.ut.device.UTDevice
import com.ut.mini.UTAnalytics

class AiReadBrowserFragment : DebugHeaderBrowserFragment() {

    private var isShow = false
    private val ahJSBridge = AlidoctorJavaScriptBridge()
    /**
     * Holds docid, source, doc_type and load_result, plus spm-cnt after the first exposure. The
     * whole map is sent as page properties on both appear and disappear.
     */
    private val trackParams: MutableMap<String, String> = mutableMapOf();

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(webview: WVUCWebView?) {
        webview?.let {
            it.addJsObject(
                ahJSBridge.name,
                ahJSBridge
            );
            val defaultSet = it.getSettings()
            var ua = defaultSet.getUserAgentString()
            // 添加必要的UA扩展
            val utdid = UTDevice.getUtdid(activity)

            if (!ua.contains(utdid)) {
                ua = "$ua utdid($utdid)"
            }
            // If the default UA already names WindVane, it is left unchanged and only logged.
            if (!ua.contains("WindVane")) {
                ua = "$ua WindVane/8.5.0"
            } else {
                log(
                    msg = "do not add windvane ua, defaultUA：$ua",
                    tag = "ReadArticleActivity"
                )
            }

            // 在 UA 中添加深色模式标记位
            ua = WebViewDarkModeHelper.appendDarkModeUA(ua, requireActivity())

            log(
                msg = "newUA：$ua",
                tag = "ReadArticleActivity"
            )
            defaultSet.userAgentString = ua

            // 应用深色模式
            WebViewDarkModeHelper.applyDarkModeForUCWebView(it, requireActivity())
        }

    }

    override fun createWebViewClient(): CommonUCWebViewClient {
        return AiReadWebViewClient(requireActivity())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A missing key falls back to an empty string, and load_result is always set to
            // SUCCESS here.
            trackParams["docid"] = this.getString("docId", "")
            trackParams["source"] = this.getString("source", "")
            trackParams["doc_type"] = this.getString("docType", "")
            trackParams["load_result"] = "SUCCESS"
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onPageUnexposed()
        } else {
            onPageExposed()
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSmartRefreshLayout?.apply {
            setEnableRefresh(false)
            setEnableLoadMore(false)
            setEnableOverScrollDrag(false)
            // 隐藏刷新头和加载尾
            post {
                refreshHeader?.view?.visibility = View.GONE
                refreshFooter?.view?.visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        onPageUnexposed()
    }
    override fun onResume() {
        super.onResume()
        // Zoom and viewport settings are applied on every resume, before the UA and bridge setup.
        val settings = webView?.getSettings();
        if (settings != null) {
            settings.setSupportZoom(true); // 支持缩放
            settings.setBuiltInZoomControls(true); // 启用内置缩放控制
            settings.setDisplayZoomControls(false); // 禁用默认的缩放按钮
            settings.setUseWideViewPort(true); // 使用宽视口
            settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        }

        initWebView(webView)

        onPageExposed()
    }

    /**
     * pageName() is a fixed non-empty string, so only currentPage decides. If the activity is not
     * a ReadArticleActivity, currentPage is "" and nothing is tracked. The spm-cnt built here is
     * passed on as spm-url for the next page.
     */
    private fun onPageExposed() {
        val activity = requireActivity()
        val currentPage = (activity as? ReadArticleActivity)?.getCurrentPage() ?: ""
        //埋点
        if (!TextUtils.isEmpty(pageName())&&currentPage == "translate") {
            isShow = true
            UTAnalytics.getInstance().getDefaultTracker()
                .pageAppearDonotSkip(getActivity())
            UTAnalytics.getInstance().getDefaultTracker()
                .updatePageName(getActivity(), pageName())
            //add properties
            trackParams["spm-cnt"] = JKSpmUtil.createSpmCnt(spmB())
            UTAnalytics.getInstance().getDefaultTracker()
                .updatePageProperties(getActivity(), trackParams)
            //			设置下个页面 来源spm
            UTAnalytics.getInstance().getDefaultTracker()
                .updateNextPageProperties(
                    mutableMapOf(
                        "spm-url" to trackParams["spm-cnt"]
                    )
                )
        }
    }

    /**
     * With isShow false this does nothing. For example, onHiddenChanged(true) followed by onPause
     * reports one disappearance, not two.
     */
    private fun onPageUnexposed() {
        //埋点只上报显示的曝光
        if (!TextUtils.isEmpty(pageName()) && isShow) {
            isShow = false
            //add properties
            UTAnalytics.getInstance().getDefaultTracker()
                .updatePageProperties(getActivity(), trackParams)
            UTAnalytics.getInstance().getDefaultTracker()
                .pageDisAppear(getActivity())
        }
    }

    private fun pageName(): String {
        return  "/BrireTecMall.ali_dr.pdf_readtranslation"
    }

    private fun spmB(): String {
        return "pdf_readtranslation"
    }
}
