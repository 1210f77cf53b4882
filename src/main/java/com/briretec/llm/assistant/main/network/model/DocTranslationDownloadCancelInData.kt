/*
 * Request to cancel a document translation download, identified only by docId; init sets the
 * endpoint name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class DocTranslationDownloadCancelInData(
    val docId: String
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.translation.cancel"
        VERSION_2 = "1.0"
    }
}
