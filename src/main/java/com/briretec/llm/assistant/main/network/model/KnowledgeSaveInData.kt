/*
 * Request that saves docId with a type, both nullable; init sets the inherited API name and
 * version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeSaveInData(
    val docId: String?,
    val type: String?
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.default.save"
        VERSION_2 = "1.0"
    }
}
