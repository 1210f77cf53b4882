/*
 * Implements the WeChat payment strategy: it checks that the parameters are WeChat ones, then
 * stores the caller's callback with PaymentManager. A wrong parameter type is reported at once
 * through the callback with PaymentError.PAYMENT_ERROR. Any exception thrown while storing the
 * callback is reported the same way.
 */
package com.briretec.llm.assistant.main.payment

import android.app.Activity

class WechatPayStrategy : PaymentStrategy {
    override fun pay(activity: Activity, params: PaymentParams, callback: PaymentCallback) {
        // Only WechatPayParams is accepted. Any other PaymentParams subtype is reported as a
        // failure, and pay returns without touching PaymentManager.
        if (params !is WechatPayParams) {
            callback.onPaymentFailure(PaymentResult(
                isSuccess = false,
                message = "参数类型错误",
                paymentType = PaymentType.WECHAT,
                errorCode = PaymentError.PAYMENT_ERROR.code
            ))
            return
        }
        
        try {
            // 保存回调引用
            PaymentManager.setCurrentCallback(callback)
        } catch (e: Exception) {
            // The error text is the exception message, or a fixed fallback when that message is
            // null.
            callback.onPaymentFailure(PaymentResult(
                isSuccess = false,
                message = e.message ?: "支付异常",
                paymentType = PaymentType.WECHAT,
                errorCode = PaymentError.PAYMENT_ERROR.code
            ))
        }
    }
}
