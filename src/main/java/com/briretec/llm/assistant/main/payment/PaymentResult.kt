/*
 * AlipayStrategy sets orderInfo only on success; errorCode defaults to zero.
 */
package com.briretec.llm.assistant.main.payment

data class PaymentResult(
    val isSuccess: Boolean,
    val message: String,
    val paymentType: PaymentType,
    val errorCode: Int = 0,
    val orderInfo: String? = null
)
