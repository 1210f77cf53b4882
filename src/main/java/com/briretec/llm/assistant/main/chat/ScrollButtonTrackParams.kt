/*
 * Fills a tracking map for the scroll button with the activity's parameters. It adds the total
 * message count only when a history state is given, and the index of the last visible list item.
 */
package com.briretec.llm.assistant.main.chat

import androidx.recyclerview.widget.LinearLayoutManager
import com.briretec.llm.assistant.main.chat.model.HistoryLoadState

internal class ScrollButtonTrackParams(private val activity: AIAnswerChatActivity, private val state: HistoryLoadState?) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.getTrackParams())
        state?.let { params["msg_total_size"] = it.totalSize.toString() }
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException.
        val layoutManager = activity.recyclerView.layoutManager as LinearLayoutManager
        // This is -1 when no item is visible, such as for an empty list.
        params["current_msg_index"] = layoutManager.findLastVisibleItemPosition().toString()
    }
}
