/*
 * Holds mutable state for an article screen, namely the doc id, the model and the article type
 * (UNKNOWN until set), along with an MtopBusiness that onDestroy destroys.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.mvvm.SimpleViewModel

class ArticleViewModel:SimpleViewModel() {

    var docId :String? = null
    var model: String? = null
    val mtop = MtopBusiness()
    var articleType: ArticleType = ArticleType.UNKNOWN
    override fun onDestroy() {
        super.onDestroy()
        mtop.destroy()
    }

}
