/*
 * Opens the disease detail web page, turning intent extras into the query string for
 * BaseArticleWebActivity and hiding the action bar after creation.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.utils.toast

@Route(path = "/disease/detail")
class DiseaseDetailActivity : BaseArticleWebActivity() {

    override val webViewUrl: String get() {
        return "diseasedetail"
    }

    override val articleType: ArticleType get() {
        return ArticleType.DISEASE
    }

    /**
     * Without docId the activity shows a toast, finishes and returns an empty string as the query.
     */
    override fun handleParams(intent: Intent): String {
        val docId = intent.getStringExtra("docId")
        if (docId == null) {
            "缺少打开详情的参数".toast()
            finish()
            return ""
        }
        val diseaseName = intent.getStringExtra("diseaseName") ?: ""
        // diseaseName is URL-encoded. For example, docId 7 with the name "a b" gives
        // docId=7&diseaseName=a%20b&hideTopBar=1, and an empty name is left out.
        return if (diseaseName.isEmpty()) {
            "docId=$docId&hideTopBar=1"
        } else {
            "docId=$docId&diseaseName=${Uri.encode(diseaseName)}&hideTopBar=1"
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
     * Android calls this overload only for activities using persistableMode, so both overloads
     * repeat the hiding.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        hideActionBarCustomView()
        hideActionBar()
    }
}
