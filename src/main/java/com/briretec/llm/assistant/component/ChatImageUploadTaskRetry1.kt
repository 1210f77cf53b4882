/*
 * Marks an upload entry as in progress by mapping a ChatOssInfo to a copy whose status is LOADING,
 * with all other properties unchanged.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object ChatImageUploadTaskRetry1 : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        return it.copy(status = "LOADING")
    }
}
