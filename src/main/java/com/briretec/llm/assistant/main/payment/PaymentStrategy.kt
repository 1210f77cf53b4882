package com.briretec.llm.assistant.main.payment

import android.app.Activity

/**
 * AlipayStrategy reports a wrong params type through onPaymentFailure instead of throwing.
 */
interface PaymentStrategy {
    /**
     * 调起支付
     * @param activity 调起支付的页面
     * @param params 支付参数
     * @param callback 支付回调
     */
    fun pay(activity: Activity, params: PaymentParams, callback: PaymentCallback)
}
