/*
 * Connects the chat activity to the speech-input bridge. Reads of the input snapshot come from the
 * activity's input view, while recognized text, toasts and recording-state changes are forwarded
 * back to the activity, its view model and its input view.
 */
package com.briretec.llm.assistant.main.chat

import android.content.Context
import com.briretec.llm.assistant.main.asr.AsrInputBridge
import com.briretec.llm.assistant.main.asr.InputSnapshot
import com.briretec.llm.assistant.main.utils.toast

class AIAnswerChatActivityAsrInputBridge(
    private val activity: AIAnswerChatActivity
) : AsrInputBridge {
    override fun getContext(): Context? = activity

    override val inputSnapshot: InputSnapshot get() {
        val text = activity.inputView.getInputText()
        // Clamps the selection start into 0..text.length, so a negative value becomes 0.
        val cursor = activity.inputView.getEdittext().selectionStart.coerceIn(0, text.length)
        return InputSnapshot(text = text, cursorPosition = cursor)
    }

    override fun setInputText(text: String, cursor: Int, isEnd: Boolean) {
        activity.handleAsrText(text, isEnd)
    }

    override fun showToast(message: String) { toast(message) }

    override fun updateVoiceState(isRecording: Boolean) {
        // Any state change, start or stop, marks speech input as used.
        activity.viewModel.asrUsed = true
        activity.inputView.setVoiceRecordingState(isRecording)
    }
}
