/*
 * Builds the click params for a document on the search result screen. The fragment's common params
 * go in first, so the item fields written after them replace any key with the same name.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.MultiSearchItem

/** Fills the click tracking params of a document item on the search result page. */
internal class DocClickTracker(
    private val fragment: SearchResultTypeFragment,
    private val item: MultiSearchItem,
    private val position: Int,
) : Function1<MutableMap<String, String>, Unit> {
    override fun invoke(p1: MutableMap<String, String>) {
        val trackClicked = p1
        trackClicked.putAll(fragment.trackParams)
        trackClicked["docid"] = item.docId ?: ""
        trackClicked["index"] = position.toString()
        trackClicked["doc_type"] = item.docType
        trackClicked["globalTraceId"] = item.globalTraceId ?: ""
        trackClicked["has_original"] = (if (item.showReadSourceFlag) "1" else "0")
        // Full text counts as present if the item has either an original PDF or HTML content; the
        // flag is "1" or "0".
        trackClicked["has_full_text"] = (if (item.hasOriginalPdf || item.hasHtmlContent) "1" else "0")
    }

}
