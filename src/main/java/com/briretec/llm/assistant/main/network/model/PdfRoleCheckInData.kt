/*
 * Request to the document operation check API that identifies the document by its type and id.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class PdfRoleCheckInData(
    val docType: String,
    val docId:String, //文档ID
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.operation.check"
        VERSION_2 = "1.0"
    }
}
