/*
 * Requests the processing status of one document by ID and type. As a data class, two requests are
 * equal when both fields match.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class FileProcessQueryInData(
    val docId: String,
    val docType: String
) : DianApiInData() {
    init {
        this.API_NAME =
            "mtop.briretec.doctor.llm.file.process.query"
        this.VERSION_2 = "1.0"
    }
}
