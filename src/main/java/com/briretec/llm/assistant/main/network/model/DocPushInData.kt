/*
 * Request for the doc push call, carrying the document's id, title and type; init sets the
 * endpoint name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class DocPushInData(
    val docId: String,
    val title: String,
    val docType: String
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.push"
        VERSION_2 = "1.0"
    }

}
