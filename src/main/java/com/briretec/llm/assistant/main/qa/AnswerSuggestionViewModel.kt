/*
 * Backs the question-and-search input screen: each action runs repository or InputCaches work in a
 * coroutine started by launch and publishes the result to a LiveData field that the screen
 * observes. The search-condition cache and the keyword in answerKeyword are shared state between
 * calls. Deleting history clears InputCaches and then reloads the history list.
 */
package com.briretec.llm.assistant.main.qa

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.TokenManager
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.SearchKeyCompleteOutData
import com.briretec.llm.assistant.main.network.model.SearchScreenConditionOutData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.mvvm.BaseViewModel

import kotlin.ranges.coerceAtMost

class AnswerSuggestionViewModel : BaseViewModel<SearchSuggestionRepository>(SearchSuggestionRepository()) {
    /**
     * Fetched once by requestSearchCondition and then reused while it stays non-null.
     */
    var searchCondition: SearchScreenConditionOutData? = null
    /**
     * Only ever set to false here, when the reloaded history is empty.
     */
    val isShowHistoryDelete = MutableLiveData(false)
    val answerKeyword = MutableLiveData<String>()
    val answerSuggest = MutableLiveData<SearchKeyCompleteOutData>()
    val answerHistoryInfo = MutableLiveData<List<HistoryInfoItem>>()
    val deleteResult = MutableLiveData<Boolean>()
    private val historyType = "QA_AND_SEARCH"
    val showSearchType = MutableLiveData<SearchType>()
    var answerSuggestAlreadyShow = false

    fun handleUserInfoCheck(context: Context) {
        launch {
            repository.handleUserInfoCheck(context)
        }
    }

    override fun onResume() {
        super.onResume()
        launch {
            // The token refresh runs only while the SSE answer flag is on, in its own coroutine,
            // apart from the keyword config fetch.
            if (AppGlobals.enable_ai_answer_sse) {
                TokenManager.refreshToken()
            }
        }
        launch {
            AppGlobals.getKeywordActiveConfig()
        }
    }

    fun requestSearchCondition(type: SearchType) {
        when (type) {
            // DRUG and DISEASE switch type at once, without search conditions; other types publish
            // their type only after the conditions are loaded.
            SearchType.DRUG, SearchType.DISEASE -> showSearchType.value = type
            else -> launch {
                if (searchCondition == null) {
                    searchCondition = InputCaches.getSearchConditions()
                }
                showSearchType.value = type
            }
        }
    }

    fun searchHistory() {
        val docId = DoctorInfoCacheManager.getInstance().userId
        // With no user id no request is made, and answerHistoryInfo keeps its previous value.
        if (docId.isNullOrBlank()) {
            return
        }
        launch {
            val history = InputCaches.getQAHistory()
            // Show at most the five most recent entries
            val resultList = history?.resultList?.subList(0, 5.coerceAtMost(history.resultList?.size ?: 0)) ?: mutableListOf()
            answerHistoryInfo.value = resultList
            if (answerHistoryInfo.value.isNullOrEmpty()) {
                isShowHistoryDelete.value = false
            }
        }
    }

    fun searchHistoryDelete(ids: List<String>? = null) {
        launch {
            val deleteSearchHistoryMap = repository.searchHistoryDelete(ids, historyType)
            // The cache is cleared before searchHistory() runs, so the reload happens after the
            // delete.
            InputCaches.clearCache()
            deleteResult.value = deleteSearchHistoryMap?.result
            searchHistory()
        }
    }

    fun searchSuggest(key: String) {
        // Empty text clears the suggestions at once and sends no request.
        if (TextUtils.isEmpty(key)) {
            answerSuggest.value = null
            return
        }
        launch {
            val suggest = repository.searchSuggest(key)
            // A late reply for text the field no longer holds is dropped.
            if (key == answerKeyword.value) answerSuggest.value = suggest
        }
    }
}
