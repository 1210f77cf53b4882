/*
 * Request model for saving a collection entry of a given type; only type is required, and content
 * defaults to an empty string.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class CollectionSaveInData(val type: String, val docId: String? = null, val articleTitle: String? = null, val content: String = "",
                           val searchMsg: String? = null, val model: String? = null): DianApiInData() {
    /**
     * Sets the API name and version for this request when the object is built.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.collect.save"
        VERSION_2 = "1.0"
    }
}
