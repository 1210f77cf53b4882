/*
 * Browser fragment that customizes the web view for these pages. It installs a custom chrome
 * client and uses CustomUCWebViewClient only when hosted by UserInfoFormActivity. It switches off
 * pull refresh, load-more and over-scroll and hides their views. It also extends the user agent
 * with the device utdid, passes it through the dark-mode helper and applies dark mode to the web
 * view.
 */
package com.briretec.llm.assistant.main.article

import android.os.Bundle
import android.view.View
import com.briretec.llm.assistant.main.utils.WebViewDarkModeHelper
import com.briretec.llm.assistant.main.webview.DebugHeaderBrowserFragment
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient
import com.ut.device.UTDevice

/**
 * webfragment
 */
class AiBrowserFragment : DebugHeaderBrowserFragment() {
    override fun createWebViewClient(): CommonUCWebViewClient? {
        // Any other host activity keeps the parent's client.
        if (requireActivity() is UserInfoFormActivity) {
            val activity = requireActivity()
            return CustomUCWebViewClient(activity)
        } else {
            return super.createWebViewClient()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed only when the fragment is attached to an activity at creation time.
        activity?.let {
            setWebchormeClient(CustomWebChormeClient(it))
        }
    }

    override fun isSkipUt(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSmartRefreshLayout?.run {
            this.setEnableRefresh(false)
            this.setEnableLoadMore(false)
            this.setEnableOverScrollDrag(false)

            // Hiding is posted to the layout's queue so it runs after the current setup. A null
            // header or footer is skipped.
            this.post {
                val refreshHeader = this.refreshHeader
                val views = refreshHeader?.view
                views?.visibility = View.GONE

                val refreshFooter = this.refreshFooter
                val footers = refreshFooter?.view
                footers?.visibility = View.GONE
            }
        }
    }

    /** 初始化浏览器 */
    override fun initWebViewSetting() {
        super.initWebViewSetting()
        val mSetting = mWebView.getSettings()
        // Example: a base agent X becomes "X utdid(<id>)", which is then passed to
        // appendDarkModeUA before being set.
        val userAgent = "${mSetting.userAgentString} utdid(${UTDevice.getUtdid(requireActivity())})"

        val activity = this.requireActivity()

        // 设置UA
        mSetting.userAgentString =
            WebViewDarkModeHelper.appendDarkModeUA(userAgent, activity)
        // 设置深色模式
        WebViewDarkModeHelper.applyDarkModeForUCWebView(mWebView, requireActivity())
    }
}
