/*
 * A function object that ends voice input as a send rather than a cancel.
 */
package com.briretec.llm.assistant.main.chat

// 发送语音：关闭录音浮层，停止识别并重新打开软键盘
internal class SendVoiceCallback(private val activity: AIAnswerChatActivity) :
    () -> Unit {

    override fun invoke() {
        // Set to true before recognition stops; the cancel callback sets the same flag to false.
        activity.isSendVoice = true
        activity.voiceOverlay.hideVoiceOverlay(activity.inputView)
        activity.asrController.stopAsr()
        activity.inputView.openSoftInput()
    }
}
