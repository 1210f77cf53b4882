/*
 * Logging helpers that forward each message to the matching AHLog level, with "assistant" as the
 * default tag; one loge overload also passes a Throwable.
 */
@file:JvmName("LogUtilsKt")

package com.briretec.llm.assistant.main.utils

import com.taobao.diandian.util.AHLog

private const val TAG = "assistant"

fun log(msg: String, tag: String = TAG) {
    AHLog.Logi(tag, msg)
}

fun loge(msg: String, tag: String = TAG) {
    AHLog.Loge(tag, msg)
}

fun loge(msg: String, e: Throwable, tag: String = TAG) {
    AHLog.Loge(tag, msg, e)
}


fun logd(msg: String, tag: String = TAG) {
    AHLog.Logd(tag, msg)
}


fun logv(msg: String, tag: String = TAG) {
    AHLog.Logv(tag, msg)
}


fun logw(msg: String, tag: String = TAG) {
    AHLog.Logw(tag, msg)
}
