package com.briretec.llm.assistant.main.chat.model

/**
 * 页面模式枚举类
 */
enum class ChatPagerModeEnum {
    /**
     * 多选处理模式
     */
    SELECT_MODE,

    /**
     * 正常加载模式
     */
    NORMAL_MODE
}
