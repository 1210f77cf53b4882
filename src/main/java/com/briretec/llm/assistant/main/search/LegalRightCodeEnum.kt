/*
 * Defines three constants, each with a type string matching its name, Chinese text and an index
 * from 0 to 2.
 */
package com.briretec.llm.assistant.main.search

enum class LegalRightCodeEnum(val type: String, val text: String, val index: Int) {
    // 权益次数不足
    INSUFFICIENT_RIGHTS_COUNT("INSUFFICIENT_RIGHTS_COUNT", "权益次数不足", 0),
    // 权益扣减异常
    BENEFIT_DEDUCTION_FAILURE("BENEFIT_DEDUCTION_FAILURE", "权益扣减异常", 1),
    // 权益报错
    FAIL_BIZ_BENEFIT_DEDUCTION_ERROR("FAIL_BIZ_BENEFIT_DEDUCTION_ERROR", "权益报错", 2),
}
