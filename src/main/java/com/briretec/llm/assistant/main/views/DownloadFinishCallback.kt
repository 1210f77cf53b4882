/*
 * Called with the finished items when knowledge polling ends; it resets the dialog's download
 * state and passes on the first item.
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem

/**
 * 知识状态轮询完成回调体（从AiAnswerQuoteListBottomDialog.knowledgeStateQueryLooper拆出）
 */
internal class DownloadFinishCallback(
    private val dialog: AiAnswerQuoteListBottomDialog,
) : (List<KnowledgeContentItem>) -> Unit {
    override fun invoke(finishList: List<KnowledgeContentItem>) {
        dialog.downloadingDocId = null
        dialog.updateDownloadBtnStatus()
        // An empty list passes null.
        dialog.downloadFinish(finishList.firstOrNull())
    }
}
