/*
 * Picks the button that a quote's original-text action should use, then either sends it through a
 * role check or jumps straight to the item. Overview data comes from the dialog's per-docId caches
 * and is fetched from the repository on a miss. For guidelines, the outContentId is written into
 * the caller's Ref and is also handed to OriginalRoleGranted.
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.login.PdfRoleCheckHelper
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.DocShowStatusEnum
import com.briretec.llm.assistant.main.search.recycerview.handleJump

import kotlin.jvm.internal.Ref

/**
 * 原文按钮点击的挂起体（从AiAnswerQuoteListBottomDialog.handleOriginalClick拆出）
 */
internal suspend fun AiAnswerQuoteListBottomDialog.handleOriginalClickBody(
    docType: String,
    docId: String,
    item: MultiSearchItem,
    outContentId: Ref.ObjectRef<String?>,
) {
    // Any docType other than literature or guideline yields null, which leads to the jump branch.
    val contentList = when (docType) {
        ArticleType.LITERATURE.value -> {
            val tempInfo = paperOverviewDataList[docId]
            if (tempInfo != null) {
                tempInfo.buttonList
            } else {
                // On a cache miss, a successful fetch with data is stored. On failure the item's
                // own buttonList is used and nothing is cached, so the next click fetches again.
                val result = repository.fetchPaperOverview(docId)
                if (result.isApiSuccess() && result.data != null) {
                    paperOverviewDataList[docId] = result.data!!
                    result.data!!.buttonList
                } else {
                    item.buttonList
                }
            }
        }

        ArticleType.GUIDELINE.value -> {
            val tempInfo = guidelineOverviewDataList[docId]
            if (tempInfo == null) {
                val result = repository.fetchGuidelineOverview(docId)
                if (result.isApiSuccess() && result.data != null) {
                    guidelineOverviewDataList[docId] = result.data!!
                    val data = result.data!!
                    // The Ref is set only on the guideline path; for literature it keeps whatever
                    // the caller put in it.
                    outContentId.element = data.outContentId
                    data.buttonList
                } else {
                    item.buttonList
                }
            } else {
                val data = guidelineOverviewDataList[docId]
                outContentId.element = data?.outContentId
                guidelineOverviewDataList[docId]?.buttonList
            }
        }

        else -> null
    }

    // 取第一个可下载或可查看原文的按钮
    val data = contentList?.firstOrNull {
        it?.docShowStatusEnum == DocShowStatusEnum.SHOW_DOWNLOAD.type || it?.docShowStatusEnum == DocShowStatusEnum.SHOW_SOURCE.type
    }

    // Running knowledge-state polling is cancelled on both paths, before the role check or the
    // jump.
    knowledgeStateQueryLooper.cancelAll()
    if (data != null) {
        PdfRoleCheckHelper.checkRole(
            docId,
            docType,
            OriginalRoleDenied,
            OriginalRoleGranted(data, this, item, outContentId, docType)
        )
    } else {
        // No downloadable or source button was found, so the code falls back to a jump tagged
        // chunk_pop.
        handleJump(item, "chunk_pop")
    }
}
