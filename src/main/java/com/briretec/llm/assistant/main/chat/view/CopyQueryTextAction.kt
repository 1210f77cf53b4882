/*
 * Copies the user's query text from tvUserChat to the system clipboard as plain text labelled
 * mark_text, through a wrapper call that takes the ClipboardManager, then shows a confirmation
 * toast.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.briretec.llm.assistant.main.utils.toast

internal class CopyQueryTextAction(
    private val view: ChatAnswerView,
) : () -> Unit {
    override fun invoke() {
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager.setPrimaryClip(
            clipboard,
            ClipData.newPlainText("mark_text", view.tvUserChat.text.toString())
        )
        toast("已复制到剪切板")
    }
}
