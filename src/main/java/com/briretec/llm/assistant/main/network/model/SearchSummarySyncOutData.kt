/*
 * Response data for a search-summary mtop call. It implements the mtop data-object marker and
 * Serializable, and outputContent is its only mutable field.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * A missing flag takes its default, so isNeedDeduction reads true and isDeduction reads false.
 */
data class SearchSummarySyncOutData(
    val finished: Boolean? = null,
    val relationMap: Map<String, Int>? = null,
    val availableNum: Int = 0,
    val isDeduction: Boolean = false,
    val isNeedDeduction: Boolean = true,
    val messageId: String? = null,
    var outputContent: String? = null,
    val remark: String? = null,
    val summaryNum: String? = null,
    val traceId: String? = null,
    val accountType: Int = 0,
    val evidenceDocList: List<MultiSearchItem>? = null,
) : IMTOPDataObject, Serializable {

}
