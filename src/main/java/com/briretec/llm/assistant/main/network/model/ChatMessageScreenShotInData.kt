/*
 * Request for the share select call, which names a session and the message ids chosen within it.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ChatMessageScreenShotInData(
    val sessionId: String,
    val messageIds: List<String>
) : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.qa.session.message.share.select"
        VERSION_2 = "1.0"
    }
}
