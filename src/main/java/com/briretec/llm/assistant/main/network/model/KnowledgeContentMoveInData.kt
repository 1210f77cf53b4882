/*
 * Move request for content ids from one source folder to target folders; unlike the batch request,
 * every field here is non-null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeContentMoveInData(
    val contentIds: List<String>,
    val sourceFolderId: String,
    val targetFolderIds: List<String>
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.content.move"
        VERSION_2 = "1.0"
    }
}
