/*
 * Pin request for content within a folder; isTop is a Boolean here, whereas KnowledgeContentItem
 * stores isTop as Int?, so convert between them.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeContentSetTopInData(
    val contentId: String,      // 内容ID
    val folderId: String,       // 文件夹ID
    val isTop: Boolean          // 是否置顶
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.content.settop"
        VERSION_2 = "1.0"
    }
}
