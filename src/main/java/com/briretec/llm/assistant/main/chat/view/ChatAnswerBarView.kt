package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import com.briretec.llm.assistant.main.qa.view.IntelligentAnswerBarView

/**
 * 问答页每轮回答的底部操作栏（与单次回答页的操作栏相同）。
 */
class ChatAnswerBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : IntelligentAnswerBarView(context, attrs)
