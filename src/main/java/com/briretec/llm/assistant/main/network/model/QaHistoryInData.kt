/*
 * Requests one page of qa history for a session; a page holds 10 entries unless pageSize is given,
 * and the other filters stay null when omitted.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class QaHistoryInData(
     val sessionId: String,
     val pageNo: Int,
     val pageSize: Int = 10,
     val messageIds: List<String>? = null,
     val deviceId: String? = null,
     val sort: String? = null
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.qa.history"
        VERSION_2 = "1.0"
    }
}
