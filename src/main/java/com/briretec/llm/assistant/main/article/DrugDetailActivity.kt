/*
 * Opens the drug detail web page with its own tracking page name and spm segment, recording docId
 * in trackParams and building the query string from intent extras.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.utils.toast

@Route(path = "/medicine/detail")
class DrugDetailActivity : BaseArticleWebActivity() {

    override val webViewUrl: String get() {
        return "drugdetail"
    }

    override val articleType: ArticleType get() {
        return ArticleType.DRUG
    }

    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.drug_detail"
    }

    override fun spmB(): String {
        return "drug_detail"
    }

    /**
     * A missing docId shows a toast, finishes and returns an empty query before anything is
     * tracked.
     */
    override fun handleParams(intent: Intent): String {
        val docId = intent.getStringExtra("docId")
        if (docId == null) {
            "缺少打开详情的参数".toast()
            finish()
            return ""
        }
        trackParams["docid"] = docId
        val highlight = intent.getStringExtra("highlight") ?: ""
        // highlight is appended only when it is not blank. For example, docId 5 with highlight "x"
        // yields docId=5&hideTopBar=1&highlight=x, while a highlight of "  " is dropped.
        return if (highlight.isBlank().not()) {
            "docId=$docId&hideTopBar=1&highlight=${highlight}"
        } else {
            "docId=$docId&hideTopBar=1"
        }
    }

    override val isSetImmersive: Boolean get() {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBarCustomView()
        hideActionBar()
    }

    /**
     * Mirrors the one-argument onCreate so the action bar stays hidden whichever overload Android
     * calls.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        hideActionBarCustomView()
        hideActionBar()
    }
}
