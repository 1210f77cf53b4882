/*
 * Request model for deleting collected items by a list of ids or by a doc id; both may be null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class CollectionDeleteInData(
    val ids: List<String>? = null,
    val docId: String? = null
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.collect.delete"
        VERSION_2 = "1.0"
    }
}
