/*
 * Request for QA card content; deviceType defaults to "APP", and sessionId may be left null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class QaCardInData(
    val deviceType: String = "APP",
    val sessionId:String? = null,

) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.qa.cardV1"
        VERSION_2 = "1.0"
    }
}
