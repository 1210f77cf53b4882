/*
 * Request that deletes the folder identified by folderId; init assigns the inherited API_NAME and
 * VERSION_2.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 删除用户知识目录
 */
class KnowledgeFolderDeleteInData(
    val folderId: String
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.folder.delete"
        VERSION_2 = "1.0"
    }
}
