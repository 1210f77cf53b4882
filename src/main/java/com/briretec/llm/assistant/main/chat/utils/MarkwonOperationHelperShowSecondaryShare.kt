/*
 * Returns a handler that shares a message only when its state is Finished. Every other state, null
 * included, shows a toast saying that sharing is not supported in the current state.
 */
package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.utils.toast

fun showSecondaryShare(state: AIMessageState?): () -> Unit = {
    // invoke shareAction
    when (state) {
        is AIMessageState.Finished -> {
            MarkwonOperationHelper.shareAction?.invoke()
        }
        is AIMessageState.Loading,
        is AIMessageState.Answering,
        is AIMessageState.AuxiliaryGenerationAndClinicalHardCaseCreated,
        is AIMessageState.Retrieving -> {
            toast("当前状态暂不支持分享")
        }
        is AIMessageState.Canceled -> {
            // A manual cancel gets its own toast saying generation was stopped, so sharing is not
            // available.
            if (state.isManual()) {
                toast("已停止生成，暂不支持分享")
            } else {
                toast("当前状态暂不支持分享")
            }
        }
        else -> {
            toast("当前状态暂不支持分享")
        }
    }
}
