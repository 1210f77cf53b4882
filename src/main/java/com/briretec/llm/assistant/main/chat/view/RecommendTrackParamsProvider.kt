/*
 * Returns the answer view's trackParams as they are at the moment of each call.
 */
package com.briretec.llm.assistant.main.chat.view

/**
 * 追问问题区域 追踪参数构建器
 */
internal class RecommendTrackParamsProvider(
    private val answerView: ChatAnswerView
) : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        return answerView.trackParams
    }
}
