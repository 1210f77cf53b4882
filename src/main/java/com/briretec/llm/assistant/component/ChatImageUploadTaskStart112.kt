/*
 * Turns a ChatOssInfo into a copy whose status is UPLOAD_FAIL while every other property stays the
 * same; the object is stateless.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatOssInfo

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object ChatImageUploadTaskStart112 : Lambda<ChatOssInfo>(1), Function1<ChatOssInfo, ChatOssInfo> {
    override fun invoke(it: ChatOssInfo): ChatOssInfo {
        return it.copy(status = "UPLOAD_FAIL")
    }
}
