/*
 * Payment request that pairs a pay tool code with a rights product id; init sets the pay API name.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class PayInfoInData(
    val payToolCode: String,//支付工具Code
    val rightProductId: String,//权益品ID
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.pay"
        VERSION_2 = "1.0"
    }
}
