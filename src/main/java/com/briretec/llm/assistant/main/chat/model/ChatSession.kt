/*
 * Holds a chat session's id and a round counter that nextRound advances and restoreRoundIndex
 * resets.
 */
package com.briretec.llm.assistant.main.chat.model

import java.util.UUID

/**
 * 聊天会话数据类 - 管理多轮对话状态
 */
data class ChatSession(
    var sessionId: String,
    val createTime: Long = System.currentTimeMillis(),
    val title: String? = null,
    val isNewSession: Boolean = true,
    private var currentRoundIndex: Int = 0 // 当前轮次索引
) {

    fun getCurrentRoundIndex(): Int = currentRoundIndex

    /**
     * 获取下一轮次信息：生成随机 seqId，并返回当前轮次索引后自增
     */
    fun nextRound(): RoundInfo {
        val seqId = UUID.randomUUID().toString()
        // Post-increment: with the counter at 0 this round gets index 0 and the next call gets 1.
        val roundIndex = currentRoundIndex++
        return RoundInfo(
            roundId = seqId,
            roundIndex = roundIndex
        )
    }

    /**
     * 恢复轮次索引（用于加载历史消息时）
     */
    fun restoreRoundIndex(roundIndex: Int) {
        this.currentRoundIndex = roundIndex
    }

    /**
     * 仅在当前 sessionId 为空且新值非空时更新 sessionId
     */
    fun updateSessionId(newSessionId: String) {
        // The id can be filled only once, while still empty; empty new values are ignored.
        if (sessionId.isEmpty() && newSessionId.isNotEmpty()) {
            sessionId = newSessionId
        }
    }
}
