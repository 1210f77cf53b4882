/*
 * Request for a document translation download; downloadType is optional and stays null when
 * omitted.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class DocTranslationDownloadInData(
    val docId: String,
    val docType: String,
    val downloadType: String? = null
) : DianApiInData() {
    /**
     * Fixes the endpoint name and version for every instance.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.translation.download"
        VERSION_2 = "1.0"
    }
}
