/*
 * Request that sends a messageId to the chat stop API at version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class StopAIAnswerInData(val messageId: String): DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.im.chat.stop"
        VERSION_2 = "1.0"
    }
}
