/*
 * A single shared instance that turns an upload record into an UPLOAD_FAIL copy with the error
 * message poll_timeout.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

internal object ChatImageUploadTaskPollTimeout : Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(ossInfo: ChatOssInfo): ChatOssInfo {
        return ossInfo.copy(
            status = "UPLOAD_FAIL",
            errorMsg = "poll_timeout"
        )
    }
}
