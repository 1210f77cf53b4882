/*
 * Request payload reporting which pages of a document were read, with action defaulting to the
 * PAGE value.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ReadProgressInData(
    val docId: String,
    val totalPageCount: Int,
    val readPageNum: List<Int>,
    val action: String? = ReadProgressAction.PAGE.value
) : DianApiInData(){
    /**
     * Sets the inherited endpoint name and version fields.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.read.progress.report"
        VERSION_2 = "1.0"
    }
}
