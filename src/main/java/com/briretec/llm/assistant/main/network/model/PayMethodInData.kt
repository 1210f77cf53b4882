/*
 * Request for the pay tool codes of one payment platform, sent through the API set in init.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class PayMethodInData(
    val platform: String//支付平台
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.pay.tool.code.query"
        VERSION_2 = "1.0"
    }
}
