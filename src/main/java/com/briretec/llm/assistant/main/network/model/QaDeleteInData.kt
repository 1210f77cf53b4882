/*
 * Builds a version 1.0 request for the multiple-qa delete API that carries only a session id.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class QaDeleteInData(val sessionId: String): DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.multiple.qa.delete"
        VERSION_2 = "1.0"
    }
}
