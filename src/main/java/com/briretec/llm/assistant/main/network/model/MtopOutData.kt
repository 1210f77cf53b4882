/*
 * Response wrapper with api, version, ret list and SearchSummaryOutData payload, all nullable.
 */
package com.briretec.llm.assistant.main.network.model

data class MtopOutData(
    val api: String?,
    val data: SearchSummaryOutData?,
    val ret: List<String>?,
    val v: String?
)
