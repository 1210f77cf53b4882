/*
 * Builds click-tracking parameters for a result item: the hot trace id, the position captured at
 * construction, and the current search id.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class LiteratureMainAdapterTrackClicked(
    private val fragment: LiteratureSearchResultFragment,
    private val index: Int,
) : Function1<MutableMap<String, String>, Unit> {

    override fun invoke(map: MutableMap<String, String>) {
        map["traceid"] = fragment.viewModel.hotTraceIdLiveData.value ?: ""
        map["index"] = "$index"
        map["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
