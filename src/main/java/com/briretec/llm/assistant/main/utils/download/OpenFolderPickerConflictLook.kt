/*
 * Handles the look choice in the task-conflict dialog. It opens the reading page for the
 * downloading document unless that page is already on top showing the same document, then reports
 * a click event either way. The check depends on getArticleInfo returning docId and docType joined
 * by a hyphen. For docId "12" and docType "pdf", an open page reporting "12-pdf" is left as it is.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.article.ReadArticleActivity
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

/**
 * 点击任务冲突弹窗里面看译文 这个动作, 跳转到概览页
 */
private class OpenFolderPickerConflictLook(
    private val downLoadDocId: String,
    private val downLoadDocType: String
) : () -> Unit {
    override fun invoke() {
        val currentActivity = PageStack.getInstance().topActivity
        if (currentActivity is ReadArticleActivity) {
            //DocId和DocType没变 不刷新页面
            if (currentActivity.getArticleInfo() != "${downLoadDocId}-${downLoadDocType}") {
                jump2Read(
                    downLoadDocId,
                    downLoadDocType
                )
            }
        } else {
            //其余情况 直接跳转到概览页
            jump2Read(
                downLoadDocId,
                downLoadDocType
            )
        }
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_to_look_clk",
            spm = "a2jk0e.pdf_readtranslation.task_confict_pop_to_look.clk",
            putClicked = ConflictLookClickParams
        )
    }

    /**
     * Routes through the application context, so no activity reference is needed. When no model is
     * selected, an empty model code is sent, and the source is always "overview".
     */
    private fun jump2Read(docId: String, docType: String) {
        AHRouter.open(
            GlobalConfig.getApplication(),
            "/article/read",
            HashMap<String, String>().apply {
                this[ReadArticleActivity.DOC_ID] = docId
                this[ReadArticleActivity.DOC_TYPE] = docType
                this[ReadArticleActivity.MODEL] =
                    DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""
                this["source"] = "overview"
            }
        )
    }
}
