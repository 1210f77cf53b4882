/*
 * Builds a feedback submission request for one message. Type defaults to QA_MSQ, and the feedback
 * content and trace ID may be left null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class FeedbackSubmitInData(
    val messageId: String,
    val type: String = "QA_MSQ",
    val feedbackType: String,
    val feedbackContent: String? = null,
    val traceId: String? = null
) : DianApiInData() {
    init {
        this.API_NAME = "mtop.briretec.doctor.llm.msq.feedback.sumbit"
        this.VERSION_2 = "1.0"
    }
}
