/*
 * Holds the fields a WeChat payment needs for WechatPayStrategy; appId has a default, and every
 * other field must be given.
 */
package com.briretec.llm.assistant.main.payment

data class WechatPayParams(
    val appId: String = "YOUR_WECHAT_APP_ID",
    val partnerId: String,
    val prepayId: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String
) : PaymentParams()
