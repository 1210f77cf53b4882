/*
 * Runs an Alipay payment. It checks that the params are AlipayParams, then calls the SDK's payV2
 * on a new background thread. The outcome is posted back to the UI thread as a PaymentResult
 * through the callback.
 */
package com.briretec.llm.assistant.main.payment

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付策略
 */
class AlipayStrategy : PaymentStrategy {
    override fun pay(activity: Activity, params: PaymentParams, callback: PaymentCallback) {
        // A wrong parameter type fails at once on the caller's thread, and no thread is started.
        if (params !is AlipayParams) {
            callback.onPaymentFailure(PaymentResult(
                isSuccess = false,
                message = "参数类型错误",
                paymentType = PaymentType.ALIPAY,
                errorCode = PaymentError.PAYMENT_ERROR.code
            ))
            return
        }

        // The SDK call runs on its own thread so the caller's thread is not held while payV2 waits
        // for a result.
        Thread {
            try {
                val alipay = PayTask(activity)
                val result = alipay.payV2(params.orderInfo, true)
                
                activity.runOnUiThread {
                    // Only resultStatus "9000" counts as success. Any other status, or a missing
                    // key, becomes a failure with the SDK's memo or a default message.
                    if (result["resultStatus"] == "9000") {
                        callback.onPaymentSuccess(PaymentResult(
                            isSuccess = true,
                            message = "支付成功",
                            paymentType = PaymentType.ALIPAY,
                            errorCode = 0,
                            orderInfo = params.orderInfo
                        ))
                    } else {
                        callback.onPaymentFailure(PaymentResult(
                            isSuccess = false,
                            message = result["memo"] ?: "支付失败",
                            paymentType = PaymentType.ALIPAY,
                            errorCode = PaymentError.PAYMENT_ERROR.code
                        ))
                    }
                }
            } catch (e: Exception) {
                // Exceptions from creating PayTask or from payV2 are also reported on the UI
                // thread, using the exception's message.
                activity.runOnUiThread {
                    callback.onPaymentFailure(PaymentResult(
                        isSuccess = false,
                        message = e.message ?: "支付异常",
                        paymentType = PaymentType.ALIPAY,
                        errorCode = PaymentError.PAYMENT_ERROR.code
                    ))
                }
            }
        }.start()
    }
}
