/*
 * Creates each ChatRecommendKeyView linked to the given answer view, with tracking parameters and
 * item clicks both sent back to it through the small adapter classes.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context

/**
 * 追问问题区域 View 创建器
 */
internal class RecommendKeyViewFactory(private val context: Context, private val answerView: ChatAnswerView) :
    () -> ChatRecommendKeyView {
    override fun invoke(): ChatRecommendKeyView {
        return ChatRecommendKeyView(context).apply {
            setTrackParamsBuilder(RecommendTrackParamsProvider(answerView))
            setOnItemClick(RecommendItemClickHandler(answerView))
        }
    }
}
