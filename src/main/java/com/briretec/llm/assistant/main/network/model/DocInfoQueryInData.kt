/*
 * Request body for the document-info query; ossKey may be left out and then stays null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class DocInfoQueryInData(val docId: String,
                              val docType: String,
                              val fromScene: String,
                              val ossKey: String? = null
) : DianApiInData() {
    /**
     * Sets the inherited endpoint name and version whenever an instance is constructed.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.info.query.v1"
        VERSION_2 = "1.0"
    }
}
