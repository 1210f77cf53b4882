/*
 * Request for deleting knowledge content, carrying optional lists of numeric ids and string docIds
 * plus an optional integer folderId.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeContentDeleteInData(
    val ids: List<Long>?,
    val docIds: List<String>?,
    val folderId: Int?
)  : DianApiInData() {
    /**
     * The init block runs after the DianApiInData constructor, so these values overwrite any
     * defaults set there.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.delete"
        VERSION_2 = "1.0"
    }
}
