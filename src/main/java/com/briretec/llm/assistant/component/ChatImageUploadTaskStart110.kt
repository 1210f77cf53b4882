/*
 * Records a failed upload by mapping a ChatOssInfo to a copy with status UPLOAD_FAIL; all other
 * properties keep their current values.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object ChatImageUploadTaskStart110 : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        return it.copy(status = "UPLOAD_FAIL")
    }
}
