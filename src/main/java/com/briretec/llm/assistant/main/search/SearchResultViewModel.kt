/*
 * Holds observable state for the search result screen and, after a repository user-info check,
 * asks the page to refresh once when a pending-refresh flag is set.
 */
package com.briretec.llm.assistant.main.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.search.subpage.BaseSearchViewModel

class SearchResultViewModel : BaseSearchViewModel<SearchResultRepository>(SearchResultRepository()) {

    val loading = MutableLiveData<Boolean>()

    val searchKey = MutableLiveData<String>()
    val refreshLiveData by lazy { MutableLiveData<Boolean>() }

    var from = "keyword"

    val searchType = MutableLiveData<SearchType>(SearchType.MULTI_SEARCH)

    fun handleUserInfoCheck(context: Context) {
        launch {
            repository.handleUserInfoCheck(context)
            // Both flags are cleared before posting, so each check posts at most one refresh even
            // when both were set.
            if (tempCurrentPageRefreshAll) {
                tempCurrentPageRefreshAll = false
                tempCurrentPageRefreshAiState = false
                // 刷新页面.
                refreshLiveData.postValue(true)
                return@launch
            }
            if (tempCurrentPageRefreshAiState) {
                tempCurrentPageRefreshAiState = false
                tempCurrentPageRefreshAll = false
                // 刷新页面.
                refreshLiveData.postValue(true)
            }
        }
    }

    fun setSearchType(type: SearchType) {
        // postValue allows calls off the main thread; the change reaches observers asynchronously.
        searchType.postValue(type)
    }

}
