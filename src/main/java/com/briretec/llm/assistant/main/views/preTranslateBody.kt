/*
 * Translates a quote in the background ahead of use, choosing the text the same way as the tap
 * handler. A successful result is always stored. The row's state changes only if it is still
 * TRANSLATE_LOADING.
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.toast

/**
 * 预加载翻译的挂起体（从AiAnswerQuoteListBottomDialog.preTranslate拆出）
 */
internal suspend fun AiAnswerQuoteListBottomDialog.preTranslateBody(
    item: MultiSearchItem,
    docId: String,
) {
    val (text, fullContext) = if (item.chunkInfo != null && !item.chunkInfo!!.imageUrl.isNullOrBlank()) {
        item.chunkInfo!!.caption to item.chunkInfo!!.caption
    } else {
        item.chunk?.chunk to item.chunk?.fullContext
    }
    val result = repository.translateChunk(text, fullContext)
    translatingDocIds.remove(docId)
    if (result.isApiSuccess()) {
        item.translateChunk = result.getOrNull()
        if (item.showTranslateChunk == TRANSLATE_LOADING) {
            item.showTranslateChunk = TRANSLATE_SHOWING
            // The row's position is looked up again, since the list may have changed during the
            // request; an index of -1 skips the refresh.
            val idx = mData.indexOf(item)
            if (idx >= 0) {
                mAdapter?.notifyItemChanged(idx)
                updateTranslateBtnStatus()
            }
        }
    } else {
        // The toast and the reset to hidden also happen only while the row is loading, so
        // otherwise a failed prefetch shows nothing.
        if (item.showTranslateChunk == TRANSLATE_LOADING) {
            result.retMsg?.let { toast(it) }
            item.showTranslateChunk = TRANSLATE_HIDE
            val idx = mData.indexOf(item)
            if (idx >= 0) {
                mAdapter?.notifyItemChanged(idx)
                updateTranslateBtnStatus()
            }
        }
    }
}
