/*
 * Sends the dialog's input: refuses the send while images are uploading or the trimmed text is
 * blank, otherwise hands the text, uploaded entries and voice flags to onSendCallback, reports the
 * text for ASR and resets the mode.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.toast

internal class SendMessageAction(private val fragment: InputFloatDialogFragment) : () -> Unit {
    override fun invoke() {
        val input = fragment.etInput.text?.toString()?.trim().orEmpty()
        // Checked before blank text, so an upload in progress takes priority even when the field
        // is empty.
        if (fragment.chatImgList.isLoading()) {
            toast("请等待文件文件上传完成后发送")
            return
        }
        if (input.isEmpty()) {
            if (ChatInfoCache.size() > 0) {
                toast("输入问题后再发送")
            } else {
                toast("不能发送空白内容")
            }
            return
        }

        // Queued 50 ms ahead, so the callback, report and mode reset below finish before the
        // dialog closes.
        fragment.ivSend.postDelayed({ fragment.dismissSafely() }, 50)
        val messageText = fragment.etInput.text.toString().trim()
        fragment.onSendCallback?.invoke(
            messageText,
            ChatInfoCache.getSuccessAll(),
            fragment.asrController.isAsrUsed(),
            fragment.initialMode == InputFloatDialogFragment.Mode.VOICE || fragment.initialMode == InputFloatDialogFragment.Mode.PANEL_AND_VOICE || fragment.initialMode == InputFloatDialogFragment.Mode.KEYBOARD_AND_VOICE,
            fragment.asrController.asrFileManager.getAsrOssKeyList()
        )
        fragment.asrController.asrFileManager.report(messageText)
        fragment.initialMode = InputFloatDialogFragment.Mode.NONE
    }
}
