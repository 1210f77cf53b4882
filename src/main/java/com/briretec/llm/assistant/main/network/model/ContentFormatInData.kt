/*
 * Request for the summary-format call with optional message id, original summary and keyword;
 * scene type defaults to "QA".
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ContentFormatInData(
    val messageId: String? = null,
    val originSearchSummary: String? = null,
    val keyword: String? = null,
    val sceneType: String = "QA"
) : DianApiInData() {
    /**
     * Sets the inherited API name and version when the request is constructed.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.ai.summary.format"
        VERSION_2 = "1.0"
    }
}
