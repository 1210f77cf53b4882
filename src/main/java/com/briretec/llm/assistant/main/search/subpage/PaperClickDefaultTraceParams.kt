/*
 * Fills the paper-tab click trace fields, using a single-space trace id. The search id is read
 * with !!, so the call throws if no search id has been published yet.
 */
package com.briretec.llm.assistant.main.search.subpage

private class PaperClickDefaultTraceParams(private val fragment: LiteratureSearchResultFragment) :
    (MutableMap<String, String>) -> Unit {
    override fun invoke(p1: MutableMap<String, String>) {
        p1["traceid"] = " "
        p1["keyword"] = fragment.searchScreenConditionData.keyword
        p1["tab"] = "paper"
        p1["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
