/*
 * Fetches one page of literature search results for the search box keyword, storing them in
 * mSearchData and setting isSearchListLoad before handleSearchListAndRequestListData runs with the
 * page number.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.utils.toUTString
import java.util.UUID

internal suspend fun SearchResultTypeViewModel.searchLiteratureAndLoad(literatureSearchCondition: LiteratureSearchInData) {
    // On page 1 only, the loading animation is shown, a new random searchId is made and
    // queryCorrectRes is cleared; the animation is hidden again at the end.
    if (literatureSearchCondition.pageNo == 1) {
        // 请求进展中展示加载动画
        dataLoadingAnimationLiveData.value = true
        searchId.value = UUID.randomUUID().toString()
        queryCorrectRes.value = ""
    }
    this.trackQuery.value = literatureSearchCondition.toUTString()
    val literatureSearchData = repository.searchLiterature(literatureSearchCondition.apply {
        this.keyword = searchKeyWordLiveData.value ?: ""
    })
    aiStatistics.point("search_end", mutableMapOf("pageNo" to literatureSearchCondition.pageNo.toString()))
    this.mSearchData = literatureSearchData
    isSearchListLoad = true
    this@searchLiteratureAndLoad.handleSearchListAndRequestListData(literatureSearchCondition.pageNo)
    if (literatureSearchCondition.pageNo == 1) {
        dataLoadingAnimationLiveData.value = false
    }
}
