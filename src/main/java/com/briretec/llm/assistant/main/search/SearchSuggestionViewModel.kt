/*
 * Backs the search suggestion page with LiveData that the view observes. Discovery info loads once
 * in onCreate, and history reloads on every onResume when a user id is present. Deleting history
 * goes through the repository, then clears InputCaches before observers are told. Suggestions are
 * published only if their key still equals searchSuggestKey. The history, delete and suggest calls
 * share the loading flag, setting it true and then false around their work.
 */
package com.briretec.llm.assistant.main.search

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.SearchDiscoveryInfoInData
import com.briretec.llm.assistant.main.network.model.SearchDiscoveryInfoOutData
import com.briretec.llm.assistant.main.network.model.SearchKeyCompleteOutData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.mvvm.BaseViewModel

class SearchSuggestionViewModel : BaseViewModel<SearchSuggestionRepository>(SearchSuggestionRepository()) {
    /**
     * searchSuggest compares each reply against this value, so while it stays null no suggestion
     * reply is ever published.
     */
    val searchSuggestKey = MutableLiveData<String>()
    val searchSuggest = MutableLiveData<SearchKeyCompleteOutData>()

    /** 搜索发现信息 */
    val discoveryInfo = MutableLiveData<SearchDiscoveryInfoOutData>()

    /** 搜索历史信息 */
    val searchHistoryInfo = MutableLiveData<List<HistoryInfoItem>>()

    /** 搜索历史删除信息 */
    val searchHistoryDeleteInfo = MutableLiveData<ResponseOutData>()

    val loading = MutableLiveData<Boolean>()
    var selectModel = MutableLiveData<String>()
    /**
     * Sent as the history type with every delete request.
     */
    private val historyType = "QA_AND_SEARCH"
    /**
     * setHint compares this against the LITERATURE, GUIDELINE, DISEASE and DRUG types; any other
     * value leaves hintString unchanged when the hint is empty.
     */
    var searchType = ""

    var hintString = MutableLiveData<String>()

    override fun onCreate() {
        loadDiscoveryInfo()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so history shown on the page is re-read each time the page returns
        // to the foreground.
        searchHistory(true)
    }

    private fun loadDiscoveryInfo() {
        // The observer also ends the page's loading mask, so a failed request posts null.
        launch {
            discoveryInfo.value = MtopBusiness().request<SearchDiscoveryInfoOutData>(SearchDiscoveryInfoInData()).getOrNull()
        }
    }

    /**
     * 搜索历史
     */
    fun searchHistory(mainSearchFlag: Boolean = false) {
        // With a null or blank user id nothing is posted; loading and searchHistoryInfo keep their
        // old values.
        if (DoctorInfoCacheManager.getInstance().getUserId()
                .isNullOrBlank()
        ) {
            return
        }
        launch {
            loading.value = true
            val data = InputCaches.getSearchHistory()
            // A null result from the cache posts a null list rather than an empty one.
            searchHistoryInfo.value = data?.resultList
            loading.value = false
        }
    }

    /**
     * 搜索历史删除
     */
    fun searchHistoryDelete(ids: List<String>? = null) {
        launch {
            loading.value = true
            val response = repository.searchHistoryDelete(ids, historyType)
            // The cache that searchHistory reads is cleared before searchHistoryDeleteInfo
            // notifies observers, so a reload they trigger does not read the old cache.
            InputCaches.clearCache()
            searchHistoryDeleteInfo.value = response
            loading.value = false
        }
    }

    /**
     * 搜索联想
     */
    fun searchSuggest(key: String) {
        launch {
            loading.value = true
            val response = repository.searchSuggest(key)
            // A late reply for text the field no longer holds is dropped.
            if (key == searchSuggestKey.value) searchSuggest.value = response
            // Reset even when the reply was dropped as stale.
            loading.value = false
        }
    }

    fun setHint(hint: String) {
        // A non-empty hint always wins; for example, an empty hint with searchType equal to
        // SearchType.LITERATURE.type falls through to the literature prompt.
        if (!TextUtils.isEmpty(hint)) {
            hintString.value = hint
        } else {
            if (SearchType.LITERATURE.type == searchType) {
                hintString.value = "搜一搜文献知识库~"
            } else if (SearchType.GUIDELINE.type == searchType) {
                hintString.value = "搜一搜指南知识库~"
            } else if (SearchType.DISEASE.type == searchType) {
                hintString.value = "权威疾病内容任意搜～"
            } else if (SearchType.DRUG.type == searchType) {
                hintString.value = "权威药品内容任意搜～"
            }
        }
    }

    fun handleUserInfoCheck(context: Context) {
        launch {
            // The repository call's result is not kept or posted.
            repository.handleUserInfoCheck(context)
        }
    }
}
