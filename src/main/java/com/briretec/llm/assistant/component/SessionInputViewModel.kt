/*
 * Holds chat identifiers and publishes search-completion suggestions for the input as LiveData.
 */
package com.briretec.llm.assistant.component

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.SearchKeyCompleteOutData
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.mvvm.BaseViewModel

class SessionInputViewModel : BaseViewModel<SearchSuggestionRepository>(
    SearchSuggestionRepository()
) {


    /** The chat the sheet writes into, for the click tracks; the home sheet starts a new one. */
    var chatId: String = ""
    var featureId: String = ""
    var chatSource: String = ""

    val answerSuggest by lazy {
        MutableLiveData<SearchKeyCompleteOutData?>()
    }

    /**
     * Counts requests so that only the newest request may publish its result.
     */
    private var suggestVersion = 0

    fun searchSuggest(key: String) {
        // Example: typing "a" then "ab" sets versions 1 and 2; a result for "a" that arrives late
        // is dropped. A blank key also raises the count, so pending results are discarded after a
        // clear.
        val version = ++suggestVersion
        if (key.isBlank()) {
            answerSuggest.value = null
        } else {
            launch {
                val suggestionList = repository.searchSuggest(key)
                if (version == suggestVersion) answerSuggest.value = suggestionList
            }
        }
    }

}
