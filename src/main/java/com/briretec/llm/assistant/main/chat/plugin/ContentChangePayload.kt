package com.briretec.llm.assistant.main.chat.plugin

import android.text.Spanned

/**
 * 内容变更回调参数
 *
 * @param oldContent 变更前的内容
 * @param newContent 变更后的内容
 */
data class ContentChangePayload(
    val oldContent: Spanned,
    val newContent: Spanned
)
