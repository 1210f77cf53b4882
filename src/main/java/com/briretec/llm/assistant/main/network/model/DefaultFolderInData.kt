/*
 * Parameterless request naming the default knowledge-folder API at version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class DefaultFolderInData : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.folder.default"
        VERSION_2 = "1.0"
        // Overrides the inherited NEED_ECODE flag to false.
        NEED_ECODE = false
    }
}
