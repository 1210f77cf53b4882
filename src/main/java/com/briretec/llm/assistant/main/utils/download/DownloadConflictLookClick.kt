/*
 * Click handler for the look choice when a download conflicts with a new translation: it routes to
 * the reading page of the document being downloaded and logs the click. The top activity from
 * PageStack decides whether navigation is needed. The model argument is the cached selected
 * model's code, or an empty string when no model is selected.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

private class DownloadConflictLookClick(
    private val downLoadDocId: String,
    private val downLoadDocType: String
) : () -> Unit {
    override fun invoke() {
        val topActivity = PageStack.getInstance().getTopActivity()
        // Any top page other than the reader opens the reading page unconditionally.
        if (topActivity is ReadArticleActivity) {
            // The compare expects articleInfo in docId-docType form, so id "7" with type "pdf"
            // matches "7-pdf"; on a match nothing opens and only the click is tracked.
            if (topActivity.articleInfo != "$downLoadDocId-$downLoadDocType") {
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/article/read", mapOf(
                        ReadArticleActivity.DOC_ID to downLoadDocId,
                        ReadArticleActivity.DOC_TYPE to downLoadDocType,
                        ReadArticleActivity.MODEL to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""),
                        "source" to "overview"
                    )
                )
            }

        } else {
            // 其他界面, 打开对应的阅读页
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/article/read", mapOf(
                    ReadArticleActivity.DOC_ID to downLoadDocId,
                    ReadArticleActivity.DOC_TYPE to downLoadDocType,
                    ReadArticleActivity.MODEL to (DoctorInfoCacheManager.getInstance().getSelectModel()?.code ?: ""),
                    "source" to "overview"
                )
            )
        }
        // Tracking runs on every branch, even when no page was opened.
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_to_look_clk",
            spm = "a2jk0e.pdf_readtranslation.task_confict_pop_to_look.clk",
            extraArgs = {
                this["origin_task_type"] = "download"
                this["new_task_type"] = "translation"
            }
        )
    }

}
