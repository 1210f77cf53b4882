/*
 * Enumerates the four limit display styles, each carrying a string value equal to its constant
 * name.
 */
package com.briretec.llm.assistant.main.network.model

/**
 * 会员权益限制样式枚举
 */
enum class MemberBenefitsLimitStyle(val value: String) {
    COMMON("COMMON"),                    // 普通样式
    GOLDEN_COLOR("GOLDEN_COLOR"),        // 金色样式
    GOLDEN_CHECKMARK("GOLDEN_CHECKMARK"), // 金色对勾样式
    ORANGE_BACKGROUND("ORANGE_BACKGROUND") // 橙底展示样式
}
