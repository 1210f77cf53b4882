/*
 * Models the stages of producing an AI answer as a sealed hierarchy, where each stage has a
 * default display message that callers may override, plus data specific to that stage.
 */
package com.briretec.llm.assistant.main.qa.view

import com.briretec.llm.assistant.main.network.model.MultiSearchItem

sealed class AIAnswerState<T>(val message: String) {

    /**
     * Only this state and Answering hold a value of T; the other states use T only so they share
     * the parent's type.
     */
    class Retrieveing<T>(
        message: String = "检索中...",
        val list: List<MultiSearchItem>?,
        val count: Int,
        val result: T
    ) : AIAnswerState<T>(message = message)

    class Answering<T>(
        val result: T,
        message: String = "回答中..."
    ) : AIAnswerState<T>(message = message)

    class InfoOrganize<T>(message: String = "信息整理...") : AIAnswerState<T>(message = message)

    class ClinicalHardCase<T>(message: String = "病情梳理...") : AIAnswerState<T>(message = message)

    class Loading<T>(message: String = "请求中...") : AIAnswerState<T>(message = message)

    class Resume<T>(message: String = "续传") : AIAnswerState<T>(message = message)

    class Canceled<T>(message: String = "回答取消", val isManual: Boolean = false) :
        AIAnswerState<T>(message = message)

    class Failed<T>(message: String = "回答失败", val errCode: String?) :
        AIAnswerState<T>(message = message)

    /**
     * Defaults to an empty list and a zero count, unlike Retrieveing, whose list may be null.
     */
    class Finished<T>(
        message: String = "回答完成",
        val list: List<MultiSearchItem> = emptyList(),
        val count: Int = 0
    ) : AIAnswerState<T>(message = message)

}
