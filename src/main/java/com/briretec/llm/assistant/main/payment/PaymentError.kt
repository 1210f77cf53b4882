package com.briretec.llm.assistant.main.payment

/**
 * 支付错误码枚举
 */
enum class PaymentError(val code: Int) {
    /**
     * The codes stored in PaymentResult.errorCode. SUCCESS(0) matches that field's default.
     */
    SUCCESS(0),           // 成功
    NETWORK_ERROR(1),     // 网络错误
    PAYMENT_ERROR(2),     // 支付错误
    PAYMENT_CANCEL(3)     // 支付取消
}
