package com.briretec.llm.assistant.main.chat.model

/**
 * 选中模式
 */
enum class ChatSelectModeEnum {
    /**
     * 全部选中
     */
    ALL_SELECT,

    /**
     * 部分选中
     */
    PART_SELECT,

    /**
     * 没选中任何东西
     */
    NO_SELECT
}
