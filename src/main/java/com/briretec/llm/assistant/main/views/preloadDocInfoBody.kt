/*
 * Fetches and caches the overview for one document by its type, then clears its loading mark and
 * refreshes the download button. Other types fetch nothing.
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.ArticleType

/**
 * 预加载文档信息的挂起体（从AiAnswerQuoteListBottomDialog.preloadDocInfo拆出）
 */
internal suspend fun AiAnswerQuoteListBottomDialog.preloadDocInfoBody(
    docType: String?,
    id: String,
    fetchOther: Boolean,
) {
    when (docType) {
        ArticleType.LITERATURE.value -> {
            val result = repository.fetchPaperOverview(id)
            if (result.isApiSuccess() && result.data != null) {
                paperOverviewDataList[id] = result.data!!
            }
        }

        ArticleType.GUIDELINE.value -> {
            val result = repository.fetchGuidelineOverview(id)
            if (result.isApiSuccess() && result.data != null) {
                guidelineOverviewDataList[id] = result.data!!
            }
        }
    }
    // The loading mark is cleared even when the fetch fails.
    docInfoLoading.remove(id)
    updateDownloadBtnStatus()
    // When fetchOther is set, preloadDocInfo is called for each item in mData.
    if (fetchOther) {
        mData.forEach {
            preloadDocInfo(it.docId, it.docType)
        }
    }
}
