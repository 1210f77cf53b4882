/*
 * Requests an STS token for a file upload, sending the file extension and scene. The object key
 * and biz are optional and default to null.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class GetSTSTokenInData(
    val fileExtension: String,
    val scene: String,
    val objectKey: String? = null,
    val biz: String? = null
) : DianApiInData() {
    init {
        this.API_NAME = "mtop.briretec.doctor.llm.oss.file.upload.sts"
        this.VERSION_2 = "1.0"
    }
}
