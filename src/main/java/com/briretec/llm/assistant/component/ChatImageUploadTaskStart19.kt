/*
 * Writes the task's ossUrl into a ChatOssInfo by mapping it to a copy with that URL and all other
 * properties kept.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private class ChatImageUploadTaskStart19(
    private val task: ChatImageUploadTask
) : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        // The task's ossUrl is read at each invocation, so it reflects the task's value at that
        // moment.
        return it.copy(ossUrl = task.ossUrl)
    }
}
