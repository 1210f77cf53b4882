/*
 * Marks an upload as failed by mapping a ChatOssInfo to a copy whose status is UPLOAD_FAIL, with
 * its other properties untouched.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object ChatImageUploadTaskStart14 : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        return it.copy(status = "UPLOAD_FAIL")
    }
}
