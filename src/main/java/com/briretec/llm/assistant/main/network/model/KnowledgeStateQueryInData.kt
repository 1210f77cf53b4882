/*
 * Request carrying a list of document IDs; its init block sets the inherited API_NAME and
 * VERSION_2 fields.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeStateQueryInData(val docIds: List<String>) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.download.state.cycle"
        VERSION_2 = "1.0"
    }
}
