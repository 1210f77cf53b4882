/*
 * A thin wrapper that forwards each call to a single SearchSuggestionRepository, which it creates
 * and owns. Through it, the channel search input page reaches only suggestion lookup, the user
 * info check and history deletion.
 */
package com.briretec.llm.assistant.main.channel

import android.content.Context

import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.network.model.SearchKeyCompleteOutData
import com.briretec.llm.assistant.main.search.SearchSuggestionRepository
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository

/** 仅封装频道搜索输入页实际需要的联想与历史删除能力。 */
class ChannelSearchInputRepository : BaseRepository {

    private val suggestionRepository = SearchSuggestionRepository()

    /** 复用现有搜索联想的用户信息校验逻辑。 */
    suspend fun handleUserInfoCheck(context: Context) {
        suggestionRepository.handleUserInfoCheck(context)
    }

    /** 请求搜索联想结果。 */
    suspend fun searchSuggest(keyword: String): SearchKeyCompleteOutData? {
        return suggestionRepository.searchSuggest(keyword)
    }

    /** 删除历史搜索记录。 */
    suspend fun searchHistoryDelete(ids: List<String>?, type: String): ResponseOutData? {
        return suggestionRepository.searchHistoryDelete(ids, type)
    }

    override fun onDestroy() {
        // A failure while tearing down the delegate is logged rather than propagated out of
        // onDestroy.
        runCatching {
            suggestionRepository.onDestroy()
        }.onFailure { throwable ->
            loge("ChannelSearchInputRepository destroy error", throwable)
        }
    }
}
