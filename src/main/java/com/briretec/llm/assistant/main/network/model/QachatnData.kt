/*
 * Builds a version 1.0 multiple-qa chat request; sessionId may be null, both oss key lists default
 * to null, and replyPicture defaults to true.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class QachatnData (
    val keyword: String,
    var sessionId: String?,
    val scene: String,
    var isShowDoc: String,
    var isRenew: String,
    var messageId: String?,
    val model: String,
    val sign: String?,
    val ossKeyList: List<String>? = null,
    val asrOssKeyList: List<String>? = null,
    val replyPicture: Boolean = true
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.multiple.qa"
        VERSION_2 = "1.0"
    }
}
