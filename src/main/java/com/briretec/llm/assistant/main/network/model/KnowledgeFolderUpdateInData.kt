/*
 * Request that renames folderId to newFolderName; init assigns the inherited API_NAME and
 * VERSION_2.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 更新用户知识目录
 */
class KnowledgeFolderUpdateInData(
    val folderId: String,
    val newFolderName: String
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.folder.update"
        VERSION_2 = "1.0"
    }
}
