package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * Asks the server to retry a failed layout translation of this document.
 */
class LayoutTranslationRetryInData(val docId: String, val docType: String) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.layout.translation.retry"
        VERSION_2 = "1.0"
    }
}
