/*
 * Request carrying a document ID and type; its init block sets the inherited API_NAME and
 * VERSION_2 fields.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class LayoutTranslationCreateInData(val docId: String,val docType:String) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.layout.translation.create"
        VERSION_2 = "1.0"
    }
}
