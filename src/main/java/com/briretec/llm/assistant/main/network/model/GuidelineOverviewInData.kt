package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * Request for one guideline's overview, keyed by docId; init fixes the endpoint.
 */
data class GuidelineOverviewInData(
    var docId: String,
) : DianApiInData() {
    init {
        // mtop API name and version for this request
        this.API_NAME = "mtop.briretec.doctor.llm.guide.info"
        this.VERSION_2 = "1.0"
    }
}
