package com.briretec.llm.assistant.main.home

import android.content.Context

/**
 * 点击回调：通过 ViewModel 请求默认文件夹。
 *
 * @param fragment 所属 MainFragment，用于访问 viewModel
 */
internal class RequestDefaultFolderAction(private val fragment: MainFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The context is ignored; the request goes only through the fragment's viewModel.
        fragment.viewModel.requestDefaultFolder()
    }
}
