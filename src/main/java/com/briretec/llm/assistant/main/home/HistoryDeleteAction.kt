/*
 * A delete callback that picks the QA delete or the normal delete on the fragment's view model,
 * using isQA.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.model.HistoryInfoItem

/**
 * 单条历史【删除】回调：问答历史走问答删除接口，其余走普通历史删除接口。
 */
internal class HistoryDeleteAction(
    private val isQA: Boolean,
    private val fragment: DrawerMineFragment,
    private val item: HistoryInfoItem,
) : () -> Unit {
    override fun invoke() {
        if (isQA) {
            // Both callbacks are empty, so this action ignores the delete result.
            fragment.viewModel.deleteMultipleQAHistoryItem(item) { }
        } else {
            fragment.viewModel.deleteHistoryItem(item) { }
        }
    }
}
