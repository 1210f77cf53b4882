/*
 * Web view activity that hosts an AiBrowserFragment and reports page appear and disappear events,
 * with timing properties, to UTAnalytics. onResume and onPause share trackParams, so the
 * properties sent on pause still carry the spm-cnt and start_time written by the preceding resume,
 * with end_time added.
 */
package com.briretec.llm.assistant.main.article

import android.text.TextUtils
import com.taobao.selvodor.statistics.JKSpmUtil
import com.taobao.selvodor.webview.BrowserActivity
import com.uc.alijkwebview.taobao.webview.BrowserFragment
import com.ut.mini.UTAnalytics

/**
 * 通用webview界面
 */
open class AiBrowserActivity: BrowserActivity() {

    /**
     * Insertion-ordered. Each key is overwritten on every resume or pause rather than accumulated.
     */
    val trackParams = LinkedHashMap<String, String>()

    override fun createFragment(): BrowserFragment {
        return AiBrowserFragment()
    }

    override fun onPause() {
        super.onPause()
        // Tracking is skipped only when a subclass makes pageName return an empty string, because
        // the default never does.
        if (!TextUtils.isEmpty(pageName())) {
            trackParams["end_time"] = System.currentTimeMillis().toString()
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
            UTAnalytics.getInstance().defaultTracker.pageDisAppear(activity)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!TextUtils.isEmpty(pageName())) {
            UTAnalytics.getInstance().defaultTracker.updatePageName(activity, pageName())
            UTAnalytics.getInstance().defaultTracker.pageAppear(activity, pageName())
            trackParams["spm-cnt"] = JKSpmUtil.createSpmCnt(spmB())
            trackParams["start_time"] = System.currentTimeMillis().toString()
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
            // The next opened page receives this page's spm-cnt as its spm-url.
            UTAnalytics.getInstance().defaultTracker.updateNextPageProperties(mutableMapOf("spm-url" to trackParams["spm-cnt"]))
        }
    }

    /**
     * For a subclass named Foo, the page name is "/BrireTecMall.ali_dr.Foo".
     */
    open fun pageName(): String = "/BrireTecMall.ali_dr.${javaClass.simpleName}"
    /**
     * Defaults to the class's simple name, e.g. Foo, which createSpmCnt turns into the spm-cnt
     * value.
     */
    open fun spmB(): String = javaClass.simpleName
}
