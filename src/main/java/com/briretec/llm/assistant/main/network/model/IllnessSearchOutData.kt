/*
 * Result of the disease search: a page of MultiSearchItem hits, recalled keywords, quota and
 * deduction fields, accountType, and a remark shown for empty results.
 */
package com.briretec.llm.assistant.main.network.model

class IllnessSearchOutData(
    val diseaseDocVOPage: PageData<MultiSearchItem>?,
    /**
     * 召回词
     */
    val keyword: List<String>?,

    val availableNum: Int = 0,
    val isDeduction: Boolean = false,
    val isNeedDeduction: Boolean = true,
    /**
     * 1：无搜索权益
     * 2：找谁权益
     * 3：选权益卡
     */
    val accountType:Int = 0,
    /**
     * 空结果提示
     */
    val remark:String? = null
): BaseSearchOutData()
