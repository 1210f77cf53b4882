package com.briretec.llm.assistant.main.utils.download

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

/** Which article to open, built up with the with* calls. */
class ArticleInfo {
    var articleId: String = ""
        private set
    var articleType: String = ""
        private set
    var source: String = ""
        private set

    fun withArticleId(id: String?): ArticleInfo = apply { articleId = id ?: "" }

    fun withArticleType(type: String?): ArticleInfo = apply { articleType = type ?: "" }

    fun withSource(source: String?): ArticleInfo = apply { this.source = source ?: "" }
}

/** Opens the reading page of an article, with the user's selected model, as the other openers of /article/read do. */
object ArticleRouterHelper {
    fun openArticle(info: ArticleInfo) {
        AHRouter.open(
            GlobalConfig.getApplication(), "/article/read", mapOf(
                "docId" to info.articleId,
                "type" to info.articleType,
                "model" to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""),
                "source" to info.source
            )
        )
    }
}
