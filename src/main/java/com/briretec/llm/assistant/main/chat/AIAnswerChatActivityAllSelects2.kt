/*
 * Supplies a new, empty mutable list of SelectInfo entries each time it is invoked.
 */
package com.briretec.llm.assistant.main.chat

internal object AIAnswerChatActivityAllSelects2 : Function0<MutableList<AIAnswerChatActivity.SelectInfo>> {
    override fun invoke(): MutableList<AIAnswerChatActivity.SelectInfo> {
        return ArrayList<AIAnswerChatActivity.SelectInfo>()
    }
}
