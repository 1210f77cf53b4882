/*
 * Fills a click-tracking map for select-all with the activity's shared track parameters, then the
 * selected message ids as a JSON array, the select type, and finished-message trace ids.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.utils.toJsonString
import org.json.JSONArray

internal class AIAnswerChatActivityClickSelectAll21(
    private val activity: AIAnswerChatActivity
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(trackClicked: MutableMap<String, String>) {
        trackClicked.putAll(activity.getTrackParams())
        trackClicked["message_id_list"] = JSONArray(activity.getViewModel().selectMessageId).toString()
        trackClicked["select_type"] = "select_all"
        // Messages that are not Finished, or whose trace id is null, are left out of this list.
        trackClicked["globalTraceIdList"] = activity.getViewModel().getAllFinishedMessage()
            .mapNotNull { (it.state as? AIMessageState.Finished)?.globalTraceId }
            .toJsonString()
    }
}
