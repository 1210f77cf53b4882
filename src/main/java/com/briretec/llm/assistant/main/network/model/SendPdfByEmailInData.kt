/*
 * Request that sets the inherited API_NAME and VERSION_2 to the document-email endpoint, version
 * 1.0, at construction.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 发送邮件
 */
class SendPdfByEmailInData(val docId: String, val email: String, val docType: String = "GUIDE_BOOK") :
    DianApiInData() {

    init {
        VERSION_2 = "1.0"
        API_NAME = "mtop.briretec.doctor.llm.send.docInfo.email"
    }

}
