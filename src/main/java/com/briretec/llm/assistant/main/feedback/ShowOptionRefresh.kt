package com.briretec.llm.assistant.main.feedback

/*
input: AnswerLikesView（点赞 View）
output: 展示选项刷新协程实现
pos: Answer 点赞展示刷新实现
一句话总结: 委托 AnswerLikesView.refreshStatus 完成展示刷新。
*/
/**
 * 展示选项刷新（suspend）
 */
internal suspend fun AnswerLikesView.showOptionRefresh() {
    // Runs in the caller's context, with no switch to Dispatchers.Main.
    refreshStatus()
}
