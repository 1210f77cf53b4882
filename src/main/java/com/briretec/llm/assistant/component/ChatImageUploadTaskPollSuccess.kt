/*
 * Returns a copy of the upload record marked SUCCESS, with width and height taken from the task's
 * image dimensions.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

internal class ChatImageUploadTaskPollSuccess(
    private val task: ChatImageUploadTask
) : Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(ossInfo: ChatOssInfo): ChatOssInfo {
        return ossInfo.copy(
            width = task.imgWidth,
            height = task.imgHeight,
            status = "SUCCESS"
        )
    }
}
