/*
 * Opens a guideline overview in the shared summary page and supplies GuidelineOverviewInData as
 * its detail request. It tracks with its own page name and spm segment, and logs and tracks share
 * clicks with the collected trackParams.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewInData
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.ecoupon.network.DianApiInData

@Route(path = "/article/guideline")
class GuidelineArticleActivity : BaseArticleWebActivity() {
    override val webViewUrl: String get() {
        return "summary"
    }

    override val articleType: ArticleType get() {
        return ArticleType.GUIDELINE
    }

    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.guideline_overview"
    }

    override fun spmB(): String {
        return "guideline_overview"
    }

    /**
     * Selects the request object used to load guideline detail for docId; LiteratureActivity swaps
     * in PaperOverviewInData at this point.
     */
    override fun buildDetailInData(docId: String): DianApiInData {
        return GuidelineOverviewInData(docId)
    }

    override fun handleParams(intent: Intent): String {
        val docId = intent.getStringExtra("docId")
        if (docId == null) {
            "缺少打开详情的参数".toast()
            finish()
            return ""
        }
        trackParams["docid"] = docId
        trackParams["source"] = intent.getStringExtra("source") ?: ""
        // LiteratureActivity uses the same summary page, so the type parameter is what
        // distinguishes the two queries.
        return "type=${ArticleType.GUIDELINE.value}&docId=$docId&hideTopBar=1"
    }

    /**
     * Only logs and records a click event; trackParams, including docid and source from
     * handleParams, are copied into the event's parameters.
     */
    override fun onShareClicked(shareType: ShareType, shareContent: ShareUtils.ShareContent) {
        log("onShareClick:$shareType", TAG)
        trackClicked(pageName(), "/BrireTecMall.ali_dr.guideline_overview_share_clk", spm = "a2jk0e.ordered.pdf_send.clk"){
            putAll(trackParams)
        }
    }

    override val isSetImmersive: Boolean get() {
        return false
    }

}
