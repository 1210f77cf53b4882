/*
 * Receives payment outcomes; AlipayStrategy calls these on the UI thread.
 */
package com.briretec.llm.assistant.main.payment

interface PaymentCallback {
    fun onPaymentSuccess(result: PaymentResult)
    fun onPaymentFailure(result: PaymentResult)
}
