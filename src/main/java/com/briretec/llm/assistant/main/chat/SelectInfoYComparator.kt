/*
 * Orders SelectInfo entries by ascending y. Equal y values compare as 0, so a stable sort keeps
 * their input order.
 */
package com.briretec.llm.assistant.main.chat

class SelectInfoYComparator : Comparator<AIAnswerChatActivity.SelectInfo> {
    override fun compare(o1: AIAnswerChatActivity.SelectInfo, o2: AIAnswerChatActivity.SelectInfo): Int {
        return compareValues(o1.y, o2.y)
    }
}
