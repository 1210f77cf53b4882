/*
 * Adds the hot trace id (empty if unset) and the current search id to a tracking parameter map; a
 * missing search id throws.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class LiteratureHotTrackExposure(
    private val fragment: LiteratureSearchResultFragment,
) : Function1<MutableMap<String, String>, Unit> {

    override fun invoke(map: MutableMap<String, String>) {
        map["traceid"] = fragment.viewModel.hotTraceIdLiveData.value ?: ""
        map["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
