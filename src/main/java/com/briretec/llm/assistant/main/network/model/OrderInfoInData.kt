/*
 * Payment order query request keyed by the pay order number; init sets the API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class OrderInfoInData(
    val payOrderNo: String
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.pay.order.query"
        VERSION_2 = "1.0"
    }
}
