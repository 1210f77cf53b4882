/*
 * Request parameters for the ms2se query API at version 1.0, carrying the messageId to query.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class Ms2SeQueryInData(val messageId: String) : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.ms2se.query"
        VERSION_2 = "1.0"
    }
}
