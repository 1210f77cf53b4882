/*
 * Request body for the evidence switch call, whose init block sets the API name and version on
 * every instance.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class EvidenceSwitchInData(
    val docId: String,
    val messageId: String,
    val deviceId: String? = null,
    val sort: String,
    val query: String,
    val docType: String,
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.evidence.switch"
        VERSION_2 = "1.0"
    }
}
