/*
 * Supplies exposure parameters when the more-filter dialog opens, with the same keys and sources
 * as LiteratureMoreFilterTrackClicked, so both events carry matching values.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class LiteratureMoreFilterTrackExposure(
    private val fragment: LiteratureSearchResultFragment,
) : Function1<MutableMap<String, String>, Unit> {

    override fun invoke(map: MutableMap<String, String>) {
        map["traceid"] = fragment.viewModel.screenTraceIdLiveData.value ?: ""
        map["keyword"] = fragment.searchScreenConditionData.keyword
        map["tab"] = "paper"
        map["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
