/*
 * Appends the next page of history after the highest loaded index by fetching an id range from the
 * repository, adding any results to the adapter, and then clearing the newer-loading flag.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.model.HistoryLoadState
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge

private suspend fun AIAnswerChatViewModel.loadNewerHistory(currentMax: Int, total: Int) {
    // For example, currentMax 5 and total 7 give startId 6 and endId min(7, 6) = 6.
    val startId = currentMax + 1
    // Loads a page of two messages, clamped to the last index
    val endId = minOf(startId + 2 - 1, total - 1)

    log("加载更新数据: [$startId, $endId]", "AIAnswerChatViewModel")

    val result = repository.getHistoryMessages(startId, endId)
    if (result.isSuccess) {
        val messages = result.getOrThrow()
        if (messages.isNotEmpty()) {
            adapter?.addMessages(messages)
            log("加载更新数据成功: ${messages.size} 条", "AIAnswerChatViewModel")
        }
    } else {
        loge("加载更新数据失败: ${result.exceptionOrNull()?.message}", "AIAnswerChatViewModel")
    }

    // This runs after both success and failure, so the flag does not stay set; a null state is
    // replaced by a default HistoryLoadState.
    _historyLoadState.postValue(
        _historyLoadState.value?.copy(isNewerLoading = false) ?: HistoryLoadState()
    )
}
