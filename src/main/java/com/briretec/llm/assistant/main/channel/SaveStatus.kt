package com.briretec.llm.assistant.main.channel

// 保存状态枚举
enum class SaveStatus {
    /**
     * An exhaustive when over this enum must cover ERROR and REFUSE separately.
     */
    IDLE,      // 初始状态
    SAVING,    // 保存中
    SUCCESS,   // 保存成功
    ERROR,      // 保存失败
    REFUSE     // 拒绝
}
