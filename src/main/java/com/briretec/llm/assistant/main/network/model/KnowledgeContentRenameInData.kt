/*
 * Rename request for one content item; both contentId and the new name are non-null Strings.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeContentRenameInData(
    val contentId: String,
    val name: String
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.content.rename"
        VERSION_2 = "1.0"
    }
}
