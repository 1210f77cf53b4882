/*
 * Request input for the synchronous summary API; init sets the inherited API name and version at
 * construction.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class SearchSummarySyncInData(val summaryDocInfo: String, val keyword: String, val model: String, var messageId: String = "") : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.ai.summary.sync"
        VERSION_2 = "1.0"
    }
}
