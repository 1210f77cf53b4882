/*
 * Wraps one page of MultiSearchItem hits with the keyword list and quota fields; by default no
 * uses remain and a deduction is needed.
 */
package com.briretec.llm.assistant.main.network.model

class GuidelineSearchOutData(
    val guideLineDocVOPage: PageData<MultiSearchItem>?,
    val keyword: List<String>?,
    val availableNum: Int = 0,
    val isDeduction: Boolean = false,
    val isNeedDeduction: Boolean = true,
    val accountType: Int = 0,
    val remark: String? = null,
) : BaseSearchOutData()
