/*
 * Handles a click on a cited item: sends a click tracking event made of the caller's base params
 * plus the item's fields, then calls handleJump with the source tag "qa_ref", so tracking happens
 * before navigation.
 */
package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.utils.trackClicked

/** Tracks a citation click, then jumps to the cited item. */
internal class AiAnswerQuoteListBottomDialogCiteClickLambda(
    private val trackParamsBuilder: () -> Map<String, String>,
) : (MultiSearchItem, Int) -> Unit {
    override fun invoke(item: MultiSearchItem, index: Int) {
        trackClicked(
            "/BrireTecMall.ali_dr.qa",
            "/BrireTecMall.ali_dr.qa_ai_summary_cite_clk",
            spm = "a2jk0e.qa.ai_summary_cite.clk",
        ) {
            // Base params go in first, so the item keys set below overwrite any same-named key
            // from the builder.
            putAll(trackParamsBuilder())
            this["docid"] = item.docId ?: ""
            this["index"] = index.toString()
            this["doc_type"] = item.docType ?: ""
            this["has_original"] = if (item.showReadSourceFlag) "1" else "0"
            this["has_full_text"] = if (item.hasOriginalPdf || item.hasHtmlContent) "1" else "0"
        }
        handleJump(item, "qa_ref")
    }
}
