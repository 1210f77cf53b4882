/*
 * Request whose init points the inherited API_NAME and VERSION_2 at the share-info endpoint,
 * version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 获取分享信息
 */
class ShareInfoInData(val scene: String, val params: String) : DianApiInData() {

    init {
        VERSION_2 = "1.0"
        API_NAME = "mtop.briretec.doctor.llm.user.share.info.get"
    }

}
