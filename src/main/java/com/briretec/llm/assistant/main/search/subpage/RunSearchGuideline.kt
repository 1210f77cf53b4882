/*
 * Runs a guideline search along the same steps as the drug search. The difference is that the
 * result is stored in mSearchData, and isSearchListLoad is set before
 * handleSearchListAndRequestListData processes it.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.utils.toUTString
import java.util.UUID

/**
 * 搜指南
 */
internal suspend fun SearchResultTypeViewModel.runSearchGuideline(guidelineSearchCondition: GuidelineSearchInData) {
    // Only page 1 starts a new search: it shows the animation, creates a new search id and clears
    // the query correction.
    if (guidelineSearchCondition.pageNo == 1) {
        dataLoadingAnimationLiveData.value = true
        searchId.value = UUID.randomUUID().toString()
        queryCorrectRes.value = ""
    }
    trackQuery.value = guidelineSearchCondition.toUTString()
    // An unset keyword is sent as an empty string.
    guidelineSearchCondition.keyword = this.searchKeyWordLiveData.value ?: ""
    val searchData = this.repository.searchGuideline(guidelineSearchCondition)
    this.aiStatistics.point(
        "search_end",
        mutableMapOf(
            "pageNo" to guidelineSearchCondition.pageNo.toString()
        )
    )
    // The handler receives only the page number, so the result and the load flag are set on the
    // view model first.
    this.mSearchData = searchData
    this.isSearchListLoad = true
    this.handleSearchListAndRequestListData(guidelineSearchCondition.pageNo)
    // The animation is turned off only for page 1, matching where it was started.
    if (guidelineSearchCondition.pageNo == 1) {
        dataLoadingAnimationLiveData.value = false
    }
}
