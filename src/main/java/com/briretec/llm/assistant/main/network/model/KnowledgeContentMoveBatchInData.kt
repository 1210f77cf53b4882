/*
 * Batch move request; fromFolderId is required, while ids and toFolderIds may be null, and
 * toFolderIds defaults to null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeContentMoveBatchInData(
    val ids: List<String>?,
    val fromFolderId: String,
    val toFolderIds: List<String>? = null
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.move.article.batch.v1"
        VERSION_2 = "1.0"
    }
}
