/*
 * Fills a tracking parameter map with the hot-search trace id, or an empty string when it is
 * unset, and the current search id.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class GuidelineSearchResultFragmentInitView211(val fragment: GuidelineSearchResultFragment) :
    Function1<MutableMap<String, String>, Unit> {
    override fun invoke(it: MutableMap<String, String>) {
        it["traceid"] = fragment.viewModel.hotTraceIdLiveData.value ?: ""
        it["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
