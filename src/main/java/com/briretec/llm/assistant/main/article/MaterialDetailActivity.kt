/*
 * Opens the substance-type article detail as a web page through the "/material/detail" route. It
 * gives the base web activity the article type, the page path "substancedetail" and a query string
 * built from the docId, point and highlight intent extras. It also hides the action bar on
 * creation. A missing docId closes the activity instead.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.utils.toast

@Route(path = "/material/detail")
class MaterialDetailActivity: BaseArticleWebActivity() {

    override val articleType: ArticleType get() {
        return ArticleType.SUBSTANCE
    }

    override val webViewUrl: String get() {
        return "substancedetail"
    }

    /**
     * Builds the query from the extras; for docId "a1", point "p2" and a blank highlight it
     * returns "docId=a1&point=p2&hideTopBar=1".
     */
    override fun handleParams(intent: Intent): String {
        var extraParams = ""
        var docId = intent.getStringExtra("docId")
        // Without docId the activity shows a toast, finishes and returns an empty query.
        if (docId == null) {
            toast("缺少打开详情的参数")
            finish()
            return ""
        }
        var point = intent.getStringExtra("point")
        if (point == null) {
            point = ""
        }
        var highlight = intent.getStringExtra("highlight")
        if (highlight == null) {
            highlight = ""
        }
        // Only a non-empty point adds the point parameter and records docId in trackParams under
        // "docid".
        if (TextUtils.isEmpty(point)) {
            // A whitespace-only highlight counts as absent, so no highlight parameter is added.
            if (highlight.isBlank()) {
                extraParams = "docId=${docId}&hideTopBar=1"
            } else {
                extraParams = "docId=${docId}&hideTopBar=1&highlight=${highlight}"
            }
        } else {
            trackParams["docid"] = docId
            if (highlight.isBlank()) {
                extraParams = "docId=${docId}&point=${point}&hideTopBar=1"
            } else {
                extraParams = "docId=${docId}&point=${point}&hideTopBar=1&highlight=${highlight}"
            }
        }
        return extraParams
    }

    override val isSetImmersive: Boolean get() {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBarCustomView()
        hideActionBar()
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        hideActionBarCustomView()
        hideActionBar()
    }

    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.material_detail"
    }

    override fun spmB(): String {
        return "material_detail"
    }
}
