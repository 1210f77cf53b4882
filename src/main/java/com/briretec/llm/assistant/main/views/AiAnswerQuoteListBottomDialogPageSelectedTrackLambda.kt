package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.MultiSearchItem

/** Fills the exposure tracking params for a selected page. */
internal class AiAnswerQuoteListBottomDialogPageSelectedTrackLambda(
    private val trackParamsBuilder: () -> Map<String, String>,
    private val data: MultiSearchItem,
    private val pos: Int,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(m: MutableMap<String, String>) {
        m.putAll(trackParamsBuilder())
        // A missing docId or docType is sent as an empty string, as the click trackers send it.
        m["docid"] = data.docId ?: ""
        m["index"] = pos.toString()
        m["doc_type"] = data.docType ?: ""
        m["has_original"] = if (data.showReadSourceFlag) "1" else "0"
        m["has_full_text"] = if (data.hasOriginalPdf || data.hasHtmlContent) "1" else "0"
    }
}
