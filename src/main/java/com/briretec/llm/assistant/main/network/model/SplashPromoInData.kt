/*
 * Request for the splash promo API at version 1.0. It sends the device type, which defaults to
 * android.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class SplashPromoInData(val deviceType: String = "android"): DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.splash.promo"
        VERSION_2 = "1.0"
    }
}
