/*
 * Save request pairing one docId and its type with the folder ids to save into; all three fields
 * are required.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeContentSaveInData(
    val docId: String,
    val type: String,
    val folderIds: List<String>
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.save.v1"
        VERSION_2 = "1.0"
    }
}
