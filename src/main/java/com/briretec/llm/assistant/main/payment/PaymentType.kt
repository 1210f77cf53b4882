/*
 * Selects which strategy PaymentManager creates for each payment request.
 */
package com.briretec.llm.assistant.main.payment

enum class PaymentType {
    ALIPAY,    // 支付宝支付
    WECHAT     // 微信支付
}
