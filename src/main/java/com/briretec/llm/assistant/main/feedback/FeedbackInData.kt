/*
 * Request body for the user feedback API, sending the trace id, tool type, feedback type, optional
 * content and message id.
 */
package com.briretec.llm.assistant.main.feedback

import com.taobao.ecoupon.network.DianApiInData

class FeedbackInData(
    val traceId: String?,
    val aiToolType: String,
    val feedbackType: String,
    val feedbackContent: String = "",
    val messageId: String? = null
) : DianApiInData() {
    /**
     * The API name and version are fixed at construction, so every instance targets the same
     * endpoint.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.feedback"
        VERSION_2 = "1.0"
    }
}
