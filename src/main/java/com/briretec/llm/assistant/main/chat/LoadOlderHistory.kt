/*
 * Prepends the page of history just before the lowest loaded index, fetched from the repository,
 * then clears the older-loading flag whether or not the fetch succeeded.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.model.HistoryLoadState
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge

private suspend fun AIAnswerChatViewModel.loadOlderHistory(currentMin: Int) {
    // Loads a page of two messages, clamped to the first index
    val startId = maxOf(0, currentMin - 2)
    val endId = currentMin - 1

    log("加载更旧数据: [$startId, $endId]", "AIAnswerChatViewModel")

    val result = repository.getHistoryMessages(startId, endId)
    if (result.isSuccess) {
        val messages = result.getOrThrow()
        if (messages.isNotEmpty()) {
            adapter?.prependMessages(messages)
            log("加载更旧数据成功: ${messages.size} 条", "AIAnswerChatViewModel")
        }
    } else {
        loge("加载更旧数据失败: ${result.exceptionOrNull()?.message}", "AIAnswerChatViewModel")
    }

    // postValue lets this update be posted from a background thread.
    _historyLoadState.postValue(
        _historyLoadState.value?.copy(isOlderLoading = false) ?: HistoryLoadState()
    )
}
