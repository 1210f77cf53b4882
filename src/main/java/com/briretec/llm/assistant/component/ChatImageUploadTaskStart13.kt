/*
 * Stores the task's ossKey in a ChatOssInfo by mapping it to a copy with that key and all other
 * properties unchanged.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private class ChatImageUploadTaskStart13(
    private val task: ChatImageUploadTask
) : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        // The key is read from the task on every call rather than captured once.
        return it.copy(ossKey = task.ossKey)
    }
}
