/*
 * Request that creates a knowledge folder from folderName and source; init sets the inherited API
 * name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 创建用户知识目录
 */
class KnowledgeFolderCreateInData(
    val folderName: String,
    val source: String
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.folder.create"
        VERSION_2 = "1.0"
    }
}
