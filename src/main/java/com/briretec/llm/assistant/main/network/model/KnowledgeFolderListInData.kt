/*
 * Request for the paged folder list; by default it asks for page 1 with 100 entries, and init sets
 * API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeFolderListInData(
    val pageNo: Int = 1,
    val pageSize: Int = 100
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.folder.list"
        VERSION_2 = "1.0"
    }
}
