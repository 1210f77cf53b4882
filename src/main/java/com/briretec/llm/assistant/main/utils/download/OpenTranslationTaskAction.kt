/*
 * Runs as a no-argument callback that shows the translation of one document. It reuses the reader
 * already on top when that reader holds the same document, and otherwise routes to a new reader on
 * the translate page. It sends a click event after either case.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

class OpenTranslationTaskAction(
    private val translationDocId: String,
    private val translationDocType: String
) : () -> Unit {
    
    override fun invoke() {
        val stack = PageStack.getInstance().getTopActivity()
        // The top page must be a ReadArticleActivity whose article info equals docId and docType
        // joined by a dash, e.g. "42-pdf" for id 42 and type pdf, or a new reader opens.
        if (stack is ReadArticleActivity && stack.getArticleInfo() == "$translationDocId-$translationDocType") {
            stack.switchToTranslation()
        } else {
            // The route runs on the application context, not the top activity, and an empty model
            // code is sent when no model is selected.
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/article/read",
                hashMapOf(
                    ReadArticleActivity.DOC_ID to translationDocId,
                    ReadArticleActivity.DOC_TYPE to translationDocType,
                    ReadArticleActivity.MODEL to (DoctorInfoCacheManager.getInstance().getSelectModel()?.getCode() ?: ""),
                    ReadArticleActivity.OPEN_PAGE to "translate",
                    "source" to "overview",
                )
            )
        }
        //页面埋点
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_to_look_clk",
            mSpmId = "a2jk0e.pdf_readtranslation.task_confict_pop_to_look.clk",
            trackBlock = TaskConflictLookTrackBlock
        )
    }
}
