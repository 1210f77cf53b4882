/*
 * Turns a result's retCode into display text: a mapped message, else retMsg, else a default string
 * whenever retCode or retMsg is null.
 */
@file:JvmName("MtopResultKt")

package com.briretec.llm.assistant.main.network

import kotlin.collections.mutableMapOf

val retMsgMapping: Map<String, String> = mutableMapOf<String, String>(
    "ANDROID_SYS_NO_NETWORK" to "网络异常"
)

fun <T> MtopResult<T>.getRetMsg(): String = retCode?.let {
    retMsgMapping[it] ?: retMsg
} ?: "系统错误，请稍后再试"
