/*
 * Fills the same paper-tab click fields but takes the trace id from the screen trace id, or an
 * empty string when that is unset. The search id must already be non-null.
 */
package com.briretec.llm.assistant.main.search.subpage

private class PaperClickTraceParams(private val fragment: LiteratureSearchResultFragment) :
    (MutableMap<String, String>) -> Unit {
    override fun invoke(p1: MutableMap<String, String>) {
        p1["traceid"] = fragment.viewModel.screenTraceIdLiveData.value ?: ""
        p1["keyword"] = fragment.searchScreenConditionData.keyword
        p1["tab"] = "paper"
        p1["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
