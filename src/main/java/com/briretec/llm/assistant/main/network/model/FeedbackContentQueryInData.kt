/*
 * Builds the feedback content query request for one AI tool type, and sets the inherited API name
 * and version "1.0" when it is created.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class FeedbackContentQueryInData(
    val aiToolType:String
) : DianApiInData() {
    init {
        this.API_NAME = "mtop.briretec.doctor.llm.feedback.content.query"
        this.VERSION_2 = "1.0"
    }
}
