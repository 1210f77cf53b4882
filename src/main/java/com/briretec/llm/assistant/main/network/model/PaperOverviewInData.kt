/*
 * Request that carries a document id; init sets the MTOP API name and version it is sent under.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class PaperOverviewInData(
    var docId: String
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.literature.info"
        VERSION_2 = "1.0"
    }
}
