/*
 * Carries the order string that AlipayStrategy passes unchanged to payV2.
 */
package com.briretec.llm.assistant.main.payment

data class AlipayParams(
    val orderInfo: String    // 支付宝订单信息
) : PaymentParams()
