/*
 * Request sending a single keyword; its init block sets the API name and version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class SearchKeyCompleteInData(
    val keyword: String
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.autocomplate"
        VERSION_2 = "1.0"
    }
}
