/*
 * Passes a list of exposed summary quote items to the fragment's exposure handler as a function
 * value.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.MultiSearchItem

private class SummaryQuoteExposureRef(private val fragment: LiteratureSearchResultFragment) :
    (List<MultiSearchItem>) -> Unit {
    override fun invoke(p1: List<MultiSearchItem>) {
        fragment.onSummaryQuoteExposure(p1)
    }
}
