/*
 * Fills a tracking parameter map with the hot-search trace id (empty when unset), the item index
 * as a string, and the current search id.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class GuidelineSearchResultFragmentMainAdapter111(
    val fragment: GuidelineSearchResultFragment,
    private val index: Int
) :
    Function1<MutableMap<String, String>, Unit> {
    override fun invoke(it: MutableMap<String, String>) {
        it["traceid"] = fragment.viewModel.hotTraceIdLiveData.value ?: ""
        it["index"] = "$index"
        it["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
