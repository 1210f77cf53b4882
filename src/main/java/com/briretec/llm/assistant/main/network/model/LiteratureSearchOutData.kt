/*
 * Holds a literature search response: a nullable page of MultiSearchItem results, the keyword
 * list, and the availability, deduction and account fields.
 */
package com.briretec.llm.assistant.main.network.model

class LiteratureSearchOutData(
        val literatureDocVOPage: PageData<MultiSearchItem>?,
        val keyword: MutableList<String>?,
        val availableNum: Int = 0,
        val isDeduction: Boolean = false,
        val isNeedDeduction: Boolean = true,
        val accountType : Int = 0,
        val remark: String? = null,
        ): BaseSearchOutData()
