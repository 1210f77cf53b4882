/*
 * Translates a quote when its translate button is tapped. Image chunks send their caption as both
 * the text and the context, and other chunks send their text and full context. The result marks
 * the row as showing or hidden and refreshes that row and the button.
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.toast

/**
 * 翻译按钮点击的挂起体（从AiAnswerQuoteListBottomDialog.handleTranslateClick拆出）
 */
internal suspend fun AiAnswerQuoteListBottomDialog.handleTranslateClickBody(
    item: MultiSearchItem,
    docId: String,
    position: Int,
) {
    val (text, fullContext) = if (item.chunkInfo != null && !item.chunkInfo!!.imageUrl.isNullOrBlank()) {
        item.chunkInfo!!.caption to item.chunkInfo!!.caption
    } else {
        item.chunk?.chunk to item.chunk?.fullContext
    }
    val result = repository.translateChunk(text, fullContext)
    // The id is released before the result is checked, on success and failure alike.
    translatingDocIds.remove(docId)
    if (result.isApiSuccess()) {
        item.translateChunk = result.getOrNull()
        item.showTranslateChunk = TRANSLATE_SHOWING
        mAdapter?.notifyItemChanged(position)
        updateTranslateBtnStatus()
    } else {
        result.retMsg?.let { toast(it) }
        item.showTranslateChunk = TRANSLATE_HIDE
        mAdapter?.notifyItemChanged(position)
        updateTranslateBtnStatus()
    }
}
