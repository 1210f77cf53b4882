package com.briretec.llm.assistant.main.chat.view

/**
 * loading是否展示执行步骤or推理步骤
 */
enum class LoadingShowType(val value: Int) {
    /**
     * 1：展示多个执行步骤
     */
    WHOLE_STEP(1),

    /**
     * 2：展示单个推理步骤
     */
    SINGLE_STEP(2)
}
