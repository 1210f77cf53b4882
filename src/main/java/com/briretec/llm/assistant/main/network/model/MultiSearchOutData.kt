/*
 * Multi-query search response: result groups, keywords, and deduction fields that default to not
 * deducted but deduction needed.
 */
package com.briretec.llm.assistant.main.network.model

data class MultiSearchOutData(
    val itemList: List<MultiSearchResult>?,
    val keyword: List<String>?,
    val deductionFailedCode: String? = null,
    val isDeduction:Boolean = false,
    val isNeedDeduction: Boolean = true,
    val accountType: Int = 0,
    val remark: String? = null
) : BaseSearchOutData()
