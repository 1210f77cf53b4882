/*
 * Click handler for the look choice when a translation task conflicts with a new one: it brings
 * the user to the translation view of the document being translated and logs the click. If the top
 * activity is a ReadArticleActivity already showing that document, it switches in place. Otherwise
 * it opens the reading page by route with OPEN_PAGE set to translate. The model argument falls
 * back to an empty string when no model is selected.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

private class TranslationConflictLookClick(
    private val translationDocId: String,
    private val translationDocType: String,
) : () -> Unit {
    override fun invoke() {
        // The top activity from PageStack decides whether an in-place switch is possible.
        val topActivity = PageStack.getInstance().getTopActivity()

        if (topActivity is ReadArticleActivity) {
            // 简单判断: 如果当前阅读的文章就是正在翻译的文章, 直接切换
            if (topActivity.articleInfo == "$translationDocId-$translationDocType") {
                // The compare expects articleInfo in docId-docType form, so id "7" with type "pdf"
                // matches "7-pdf"; only then is the open reader switched instead of opening
                // another page.
                topActivity.switchToTranslation()
            } else {
                // 打开对应的阅读页并切换到对应的翻译
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/article/read", mapOf(
                        ReadArticleActivity.DOC_ID to translationDocId,
                        ReadArticleActivity.DOC_TYPE to translationDocType,
                        ReadArticleActivity.MODEL to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""),
                        ReadArticleActivity.OPEN_PAGE to "translate",
                        "source" to "overview"
                    )
                )
            }
        } else {
            // 其他界面, 打开对应的阅读页并切换到对应的翻译
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/article/read", mapOf(
                    ReadArticleActivity.DOC_ID to translationDocId,
                    ReadArticleActivity.DOC_TYPE to translationDocType,
                    ReadArticleActivity.MODEL to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""),
                    ReadArticleActivity.OPEN_PAGE to "translate",
                    "source" to "overview"
                )
            )
        }
        // Tracking runs after either branch, with translation as both the original and the new
        // task type.
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_to_look_clk",
            spm = "a2jk0e.pdf_readtranslation.task_confict_pop_to_look.clk",
            extraArgs = {
                this["origin_task_type"] = "translation"
                this["new_task_type"] = "translation"
            }
        )
    }

}
