/*
 * Fetches one page of illness search results for the current search box keyword, logs a search_end
 * point with the page number, and passes the data to handleListData.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.IllnessSearchInData
import com.briretec.llm.assistant.main.utils.toUTString
import java.util.UUID

internal suspend fun SearchResultTypeViewModel.searchIllnessAndLoad(illnessSearchCondition: IllnessSearchInData) {
    // Page 1 alone shows the loading animation, gets a fresh random searchId and clears
    // queryCorrectRes.
    if (illnessSearchCondition.pageNo == 1) {
        dataLoadingAnimationLiveData.value = true
        searchId.value = UUID.randomUUID().toString()
        queryCorrectRes.value = ""
    }
    trackQuery.value = illnessSearchCondition.toUTString()
    val illnessSearchData = repository.searchIllness(illnessSearchCondition.apply {
        this.keyword = searchKeyWordLiveData.value ?: ""
    })
    aiStatistics.point("search_end", mutableMapOf("pageNo" to illnessSearchCondition.pageNo.toString()))
    this@searchIllnessAndLoad.handleListData(illnessSearchCondition.pageNo, illnessSearchData)
    if (illnessSearchCondition.pageNo == 1) {
        dataLoadingAnimationLiveData.value = false
    }
}
