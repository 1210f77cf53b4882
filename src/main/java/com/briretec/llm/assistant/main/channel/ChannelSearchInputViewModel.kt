/*
 * Backs a search input screen. Each keyword edit goes through handleKeywordChanged, which updates
 * searchKeyword and then either clears suggestions or starts a suggestion request; that request's
 * result is kept only if currentSuggestKeyword still equals its keyword. Search history comes from
 * InputCaches and is reloaded on resume and after each deletion. When no user id is cached, the
 * history is emptied and its entrance is hidden.
 */
package com.briretec.llm.assistant.main.channel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.mvvm.BaseViewModel

class ChannelSearchInputViewModel : BaseViewModel<ChannelSearchInputRepository>(ChannelSearchInputRepository()) {

    val searchKeyword = MutableLiveData<String>("")

    val searchHistory = MutableLiveData<List<HistoryInfoItem>>(emptyList())

    val searchSuggestions = MutableLiveData<List<String>>(emptyList())

    val showHistoryEntrance = MutableLiveData<Boolean>(false)  // 初始为false

    private var currentSuggestKeyword: String = ""

    var currentSearchType: SearchType = SearchType.LITERATURE
        private set

    private val historyLimit = 5

    private val historyType = "QA_AND_SEARCH"

    private fun requestSearchSuggest(keyword: String) {
        launch {
            val result = repository.searchSuggest(keyword)
            // 关键词已变化时丢弃过期的联想结果
            if (currentSuggestKeyword != keyword) {
                return@launch
            }
            searchSuggestions.value = result?.result ?: emptyList()
        }
    }

    /**
     * The delete, the cache clear and the reload run in order in one coroutine, so the list is
     * reloaded only after the delete call returns.
     */
    fun deleteSearchHistory(ids: List<String>? = null) {
        launch {
            repository.searchHistoryDelete(ids, historyType)
            InputCaches.clearCache()
            loadSearchHistory()
        }
    }

    fun handleKeywordChanged(keyword: String) {
        // Repeated identical text events return here and start no request.
        if (keyword == searchKeyword.value) {
            return
        }
        searchKeyword.value = keyword
        // Blank input such as "  " resets currentSuggestKeyword, so the stale-result check
        // discards any suggestion request still running.
        if (keyword.isBlank()) {
            currentSuggestKeyword = ""
            searchSuggestions.value = emptyList()
            return
        }
        // Typing "ab" then "abc" makes the later "ab" result fail the check and be dropped.
        currentSuggestKeyword = keyword
        requestSearchSuggest(keyword)
    }

    fun handleUserInfoCheck(context: Context) {
        launch {
            repository.handleUserInfoCheck(context)
        }
    }

    fun loadSearchHistory() {
        val userId = DoctorInfoCacheManager.getInstance().userId
        if (userId.isNullOrBlank()) {
            // 未登录状态，清空历史并隐藏入口
            searchHistory.value = emptyList()
            showHistoryEntrance.value = false
            return
        }
        launch {
            val history = InputCaches.getSearchHistory()
            // With eight entries, only the first five are shown, but the entrance flag checks the
            // full list.
            val list = history?.resultList?.take(historyLimit) ?: emptyList()
            searchHistory.value = list
            showHistoryEntrance.value = !(history == null || history.resultList.isNullOrEmpty())
        }
    }



    override fun onResume() {
        super.onResume()
        loadSearchHistory()
        launch {
            AppGlobals.getKeywordActiveConfig()
        }
    }

    fun setSearchType(type: SearchType) {
        currentSearchType = type
    }
}
