/*
 * Opens the reader page at route /article/csco and supplies its query through handleParams. A
 * missing docId shows a toast and closes the activity. Otherwise docid and source are recorded in
 * trackParams, and hideTopBar=1 makes the base class hide the navigation bar.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.utils.toast

@Route(path = "/article/csco")
class CscoArticleActivity : BaseArticleWebActivity() {

    override val webViewUrl: String
        get() = "reader"

    /**
     * 解析参数并添加参数到url
     */
    override fun handleParams(intent: Intent): String {
        val docId = intent.getStringExtra("docId")
        if (docId == null) {
            "缺少打开详情的参数".toast()
            // finish() does not return from this method, so return here without building the query.
            finish()
            return ""
        }
        val trackParams = this.trackParams
        trackParams["docid"] = docId
        val s = intent.getStringExtra("source") // 文章来源
        trackParams["source"] = s ?: ""
        var type = intent.getStringExtra("type") // 版块参数
        type = type ?: ""

        // For example, docId "7" with no type extra returns "type=&docId=7&hideTopBar=1".
        return "type=$type&docId=$docId&hideTopBar=1"
    }

    /**
     * Reads the type extra again on every access, passing an empty string when it is absent.
     */
    override val articleType: ArticleType get() {
        val type = intent.getStringExtra("type") // 版块参数
        return ArticleType.fromValue(type ?: "")
    }

    override val isSetImmersive: Boolean
        get() = false
}
