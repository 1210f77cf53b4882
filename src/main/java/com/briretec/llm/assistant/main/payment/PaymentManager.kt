package com.briretec.llm.assistant.main.payment

import android.app.Activity

object PaymentManager {
    
    /**
     * pay never reads or writes this field. Callers set and clear it themselves.
     */
    private var currentCallback: PaymentCallback? = null

    /**
     * 发起支付
     * @param activity Activity
     * @param paymentType 支付类型
     * @param params 支付参数
     * @param callback 支付回调
     */
    fun pay(
        activity: Activity,
        paymentType: PaymentType,
        params: PaymentParams,
        callback: PaymentCallback
    ) {
        // The when is exhaustive over PaymentType, so adding a type requires adding a branch here.
        // Each call creates a new strategy.
        val strategy: PaymentStrategy = when (paymentType) {
            PaymentType.ALIPAY -> AlipayStrategy()
            PaymentType.WECHAT -> WechatPayStrategy()
        }
        strategy.pay(activity, params, callback)
    }

    /**
     * 微信支付
     * @param activity Activity
     * @param partnerId 商户号
     * @param prepayId 预支付交易会话ID
     * @param nonceStr 随机字符串
     * @param timeStamp 时间戳
     * @param sign 签名
     * @param callback 支付回调
     */
    fun wechatPay(
        activity: Activity,
        partnerId: String,
        prepayId: String,
        nonceStr: String,
        timeStamp: String,
        sign: String,
        callback: PaymentCallback
    ) {
        // Bundles the five fields into WechatPayParams and routes the payment through pay with the
        // WECHAT type.
        pay(
            activity,
            PaymentType.WECHAT,
            WechatPayParams(
                partnerId = partnerId,
                prepayId = prepayId,
                nonceStr = nonceStr,
                timeStamp = timeStamp,
                sign = sign
            ),
            callback
        )

    }
    
    /**
     * 支付宝支付
     */
    fun aliPay(
        activity: Activity,
        orderInfo: String,
        callback: PaymentCallback
    ) {
        // The order string is passed through as-is inside AlipayParams.
        pay(
            activity,
            PaymentType.ALIPAY,
            AlipayParams(orderInfo),
            callback
        )
    }

    /**
     * 清除回调
     */
    fun clearCallback() {
        currentCallback = null
    }

    fun getCurrentCallback(): PaymentCallback? = currentCallback

    fun setCurrentCallback(callback: PaymentCallback) {
        currentCallback = callback
    }
}
