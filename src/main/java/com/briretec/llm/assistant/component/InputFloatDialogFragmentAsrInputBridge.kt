/*
 * Connects the speech-recognition input flow to the fragment's text field: it reads the current
 * text and cursor as a snapshot, passes recognised text to the fragment, shows toasts and swaps
 * the field's hint while recording.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import com.briretec.llm.assistant.main.asr.AsrInputBridge
import com.briretec.llm.assistant.main.asr.InputSnapshot
import com.briretec.llm.assistant.main.utils.toast

internal class InputFloatDialogFragmentAsrInputBridge(
    private val fragment: InputFloatDialogFragment
) : AsrInputBridge {
  override fun getContext(): Context? = fragment.getContext()

  override val inputSnapshot: InputSnapshot get() {
    val text = fragment.etInput.getText()?.toString() ?: ""
    // The selection start is clamped into 0..text.length, so a -1 returned when there is no
    // selection becomes 0.
    val selection = fragment.etInput.getSelectionStart().coerceIn(0, text.length)
    return InputSnapshot(text, selection)
  }

  override fun setInputText(
    text: String,
    cursorPosition: Int,
    isEnd: Boolean
  ) {
    // cursorPosition is ignored here; only the text and the isEnd flag reach the fragment.
    fragment.handleAsrText(text, isEnd)
  }

  override fun showToast(message: String) {
    message.toast()
  }

  override fun updateVoiceState(isRecording: Boolean) {
    if (isRecording) {
      fragment.etInput.setHint("正在听取...")
    } else {
      // Restores the fragment's stored hint once recording stops.
      fragment.etInput.setHint(fragment.mHint)
    }
  }
}
