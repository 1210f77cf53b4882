/*
 * Opens the drug-type article list as the "druglist" web page through the "/material/outline"
 * route, passing type and docId from the intent as a query string. The single-argument onCreate
 * tints the status bar and the root content view with one colour, while the persistable-state
 * overload hides the action bar instead.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.utils.toast

@Route(path = "/material/outline")
class MaterialOutlineActivity: BaseArticleWebActivity() {

    override val articleType: ArticleType get() { return ArticleType.DRUG }

    override val webViewUrl: String get() {
        return "druglist"
    }

    /**
     * For docId "d9" and type "x" the result is "type=x&docId=d9&hideTopBar=1"; a missing docId
     * also shows a toast and finishes.
     */
    override fun handleParams(intent: Intent): String {
        var docId = intent.getStringExtra("docId")
        var type = intent.getStringExtra("type")
        if (docId == null) {
            toast("缺少打开详情的参数")
            finish()
        }
        return "type=${type}&docId=${docId}&hideTopBar=1"
    }

    override val isSetImmersive: Boolean get() {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = 0xFFF7F7FA.toInt()
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).setBackgroundColor(0xFFF7F7FA.toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        hideActionBarCustomView()
        hideActionBar()
    }
}
