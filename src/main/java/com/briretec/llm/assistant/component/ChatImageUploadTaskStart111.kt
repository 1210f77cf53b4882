/*
 * Maps a ChatOssInfo to a copy with status UPLOAD_FAIL, leaving the remaining properties as they
 * were; it uses no outside state.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object ChatImageUploadTaskStart111 : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        return it.copy(status = "UPLOAD_FAIL")
    }
}
