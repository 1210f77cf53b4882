/*
 * Fills the tracking map for guideline filter-menu clicks with the keyword, the tab and the
 * current search id.
 */
package com.briretec.llm.assistant.main.search.subpage

import kotlin.jvm.functions.Function1

class GuidelineScreenMenuClickTrack(val fragment: GuidelineSearchResultFragment): Function1<MutableMap<String, String>, Unit> {
    override fun invoke(map: MutableMap<String, String>) {
        map["traceid"] = " "
        map["keyword"] = fragment.searchScreenConditionData.keyword
        map["tab"] = "guideline"
        // Throws if the search id LiveData has no value yet.
        map["search_id"] = fragment.viewModel.searchIdLiveData.value!!
    }
}
