/*
 * Request for the share all call, which asks for the message ids of one session.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ChatMessageIdsInData(val sessionId: String) : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.qa.session.message.share.all"
        VERSION_2 = "1.0"
    }
}
