/*
 * Runs a drug search on behalf of the search result view model. The first page starts the loading
 * animation, issues a new search id and clears the query correction. The condition is then stamped
 * with the current keyword, fetched from the repository, and logged as a search_end event with its
 * page number. Finally the result is handed to handleListData.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.DrugSearchInData
import com.briretec.llm.assistant.main.utils.toUTString
import java.util.UUID

internal suspend fun SearchResultTypeViewModel.runSearchDrug(
    drugSearchInData: DrugSearchInData
) {
    // Only page 1 counts as a new search; later pages keep the same search id and show no
    // animation.
    if (drugSearchInData.pageNo == 1) {
        dataLoadingAnimationLiveData.value = true
        searchId.value = UUID.randomUUID().toString()
        queryCorrectRes.value = ""
    }
    // This is captured before the keyword is overwritten below, so it reflects the condition as it
    // was passed in.
    trackQuery.value = drugSearchInData.toUTString()
    // An unset keyword is sent as an empty string.
    drugSearchInData.keyword = searchKeyWordLiveData.value ?: ""
    val searchData = this.repository.searchDrug(drugSearchInData)
    this.aiStatistics.point(
        "search_end",
        mutableMapOf(
            "pageNo" to drugSearchInData.pageNo.toString()
        )
    )
    // The page number lets the handler tell a fresh list apart from a later page.
    handleListData(drugSearchInData.pageNo, searchData)
    if (drugSearchInData.pageNo == 1) {
        dataLoadingAnimationLiveData.value = false
    }
}
