/*
 * Request for the convenient folder list, keyed by docId; init sets the inherited API name and
 * version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 便捷查看我的知识返回列表接口输入参数
 */
class KnowledgeFolderConvenientListInData(
    val docId: String
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.folder.convenient.list"
        VERSION_2 = "1.0"
    }
}
