/*
 * Passes a recommended item's text and index to the answer view's onRecommendItemClick, if one is
 * set when clicked.
 */
package com.briretec.llm.assistant.main.chat.view

/**
 * 追问问题区域 item 点击事件处理器
 */
internal class RecommendItemClickHandler(
    private val answerView: ChatAnswerView
) : (String, Int) -> Unit {
    override fun invoke(
        str: String,
        index: Int
    ) {
        answerView.onRecommendItemClick?.invoke(str, index)
    }
}
