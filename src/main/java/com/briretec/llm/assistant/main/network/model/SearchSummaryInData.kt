/*
 * Request for an AI summary of search results, built from document info, keyword and model.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class SearchSummaryInData(
    val summaryDocInfo: String,
    val keyword: String,
    val model: String
): DianApiInData() {
    /**
     * Sets the inherited API name and version on every construction.
     */
    init {
        this.API_NAME = "mtop.briretec.doctor.llm.search.ai.summary.stream"
        this.VERSION_2 = "1.0"
    }
}
