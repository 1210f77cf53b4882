/*
 * Takes no parameters; constructing it only sets the downloading-list API name and version in
 * init.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeDownLoadingInData()  : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.downloading.list"
        VERSION_2 = "1.0"
    }
}
