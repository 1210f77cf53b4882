/*
 * Handles the translate button for the page shown in a ViewPager2. It sends a click event for the
 * item at the current page, with the caller's base params plus the item's fields, then hands that
 * item and its page index to dialog.handleTranslateClick.
 */
package com.briretec.llm.assistant.main.views

import androidx.viewpager2.widget.ViewPager2
import com.briretec.llm.assistant.main.utils.trackClicked

/** Tracks the translate click for the current page and hands the item to the dialog. */
internal class AiAnswerQuoteListBottomDialogTranslateClickLambda(
    private val viewPager: ViewPager2,
    private val dialog: AiAnswerQuoteListBottomDialog,
    private val trackParamsBuilder: () -> Map<String, String>,
) : () -> Unit {
    override fun invoke() {
        // With an mData of size 3, only pages 0 to 2 pass; any other index skips both the tracking
        // and the translation.
        if (viewPager.currentItem in 0..<dialog.mData.size) {
            val item = dialog.mData[viewPager.currentItem]
            trackClicked(
                "/BrireTecMall.ali_dr.qa",
                "/BrireTecMall.ali_dr.qa_chunk_tanslate.clk",
                spm = "a2jk0e.qa.chunk_tanslate.clk",
            ) {
                putAll(trackParamsBuilder())
                this["docid"] = item.docId ?: ""
                this["index"] = viewPager.currentItem.toString()
                this["doc_type"] = item.docType ?: ""
                this["has_original"] = if (item.showReadSourceFlag) "1" else "0"
                this["has_full_text"] = if (item.hasOriginalPdf || item.hasHtmlContent) "1" else "0"
            }
            dialog.handleTranslateClick(dialog.mData[viewPager.currentItem], viewPager.currentItem)
        }
    }
}
