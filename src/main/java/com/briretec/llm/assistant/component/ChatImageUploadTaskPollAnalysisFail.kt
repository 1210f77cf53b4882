/*
 * Returns a copy of the upload record with status ANALYSIS_FAIL and the given error message; other
 * fields keep their values.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

internal class ChatImageUploadTaskPollAnalysisFail(
    private val errorMsg: String
) : Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(ossInfo: ChatOssInfo): ChatOssInfo {
        return ossInfo.copy(
            status = "ANALYSIS_FAIL",
            errorMsg = errorMsg
        )
    }
}
