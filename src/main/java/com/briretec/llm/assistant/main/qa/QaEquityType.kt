/*
 * Equity kinds, each pairing a string code with a Chinese description.
 */
package com.briretec.llm.assistant.main.qa

enum class QaEquityType(val type: String, val desc: String) {
    AUTH("auth", "需认证的"),
    RECHARGE("recharge", "需充值的"),
    QA("qa", "问卷调查"),
}
