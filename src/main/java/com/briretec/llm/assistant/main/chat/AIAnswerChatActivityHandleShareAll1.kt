/*
 * Puts the chat screen into share-selection mode and records a share click. The selection title
 * bar and share panel are shown while the normal title and input view are hidden. It then logs the
 * selected message ids and the trace ids of finished messages, together with the activity's shared
 * track parameters.
 */
package com.briretec.llm.assistant.main.chat

import android.view.View
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.trackClicked
import org.json.JSONArray

internal class AIAnswerChatActivityHandleShareAll1(
    private val activity: AIAnswerChatActivity
) : () -> Unit {
    override fun invoke() {
        activity.clSelectTitle.visibility = View.VISIBLE
        activity.flTitle.visibility = View.GONE
        activity.inputView.visibility = View.GONE
        activity.vChatShare.visibility = View.VISIBLE
        if (activity.adapter.openFloatSelect) {
            // Posting defers the update until the recycler view's queued work runs, after these
            // visibility changes.
            activity.recyclerView.post { activity.updateFloatSelectPosition() }
        }
        trackClicked(
            activity.pageName(),
            "/BrireTecMall.ali_dr.qa_share",
            spm = "a2jk0e.qa.share.clk"
        ) {
            putAll(activity.getTrackParams())
            this["message_id_list"] = JSONArray(activity.getViewModel().selectMessageId).toString()
            this["globalTraceIdList"] = activity.getViewModel().getAllFinishedMessage()
                .mapNotNull { (it.state as? AIMessageState.Finished)?.globalTraceId }
                .toJsonString()
        }
    }
}
