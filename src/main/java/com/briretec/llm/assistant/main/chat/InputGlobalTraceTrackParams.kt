/*
 * Fills a tracking map with the activity's parameters. It then adds globalTraceId only while the
 * view model holds a streaming trace id.
 */
package com.briretec.llm.assistant.main.chat

internal class InputGlobalTraceTrackParams(private val activity: AIAnswerChatActivity) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.getTrackParams())
        activity.viewModel.currentStreamingGlobalTraceId?.let { params["globalTraceId"] = it }
    }
}
