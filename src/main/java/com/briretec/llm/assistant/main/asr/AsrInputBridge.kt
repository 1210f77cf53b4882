/*
 * Lets ASR code read the host's input and push text, cursor position, recording state and toasts
 * to it.
 */
package com.briretec.llm.assistant.main.asr

import android.content.Context

interface AsrInputBridge {

    val inputSnapshot: InputSnapshot

    fun setInputText(text: String, cursorPosition: Int, isEnd: Boolean)

    fun updateVoiceState(isRecording: Boolean)

    fun showToast(message: String)

    fun getContext(): Context?
}
