/*
 * Forwards a subscript-reference click to the activity's onClickSubscriptReference. It passes the
 * AI message, URL, index, reference app set and nullable chunk data unchanged and in the same
 * order.
 */
package com.briretec.llm.assistant.main.chat

import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.network.model.ChunkInfoData

internal class OnClickSubscriptReferenceHandler(private val activity: AIAnswerChatActivity) :
    (ChatMessage.AIMessage, String, Int, Set<String>, ChunkInfoData?) -> Unit {
    override fun invoke(
        aiMessage: ChatMessage.AIMessage,
        url: String,
        index: Int,
        referenceApps: Set<String>,
        doc: ChunkInfoData?
    ) {
        activity.onClickSubscriptReference(
            aiMessage,
            url,
            index,
            referenceApps,
            doc
        )
    }
}
