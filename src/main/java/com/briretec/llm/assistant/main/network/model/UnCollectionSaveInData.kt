/*
 * Request that sends one document id; its init block sets the collect-delete API name and version
 * 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class UnCollectionSaveInData(val docId: String): DianApiInData() {
    init {
        // 设置API名字
        API_NAME = "mtop.briretec.doctor.llm.user.collect.delete"
        // 设置API版本
        VERSION_2 = "1.0"
    }
}
