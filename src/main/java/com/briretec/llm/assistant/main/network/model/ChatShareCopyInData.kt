/*
 * Request model for the share-copy call, holding a share id and a sign.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ChatShareCopyInData(
    val shareId:String?,
    val sign: String? ): DianApiInData() {
    /**
     * Sets the inherited API name and version when the object is built.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.multiple.qa.sharecopy"
        VERSION_2 = "1.0"
    }
}
