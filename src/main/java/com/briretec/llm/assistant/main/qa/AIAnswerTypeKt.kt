/*
 * Returns a display label: a separate alias for MULTI_SEARCH, text for other modes, and empty for
 * null.
 */
@file:JvmName("AIAnswerTypeKt")

package com.briretec.llm.assistant.main.qa

fun AIAnswerType?.getAlias(): String {
    when (this) {
        AIAnswerType.MULTI_SEARCH -> return "学术回答"
        else -> {}
    }
    return this?.text ?: ""
}
