/*
 * Request to retry a knowledge download by its Long id; init sets the inherited API name and
 * version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 知识重试下载
 */
class KnowledgeRetryInData (
    val id: Long
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.download.retry"
        VERSION_2 = "1.0"
    }
}
