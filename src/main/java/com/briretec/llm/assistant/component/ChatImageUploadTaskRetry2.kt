/*
 * Prepares an entry for another upload attempt by mapping a ChatOssInfo to a copy with status
 * LOADING and errorMsg set to null, so an earlier error text is not shown while loading.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object ChatImageUploadTaskRetry2 : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        // Also clears the field that follows the status
        return it.copy(status = "LOADING", errorMsg = null)
    }
}
