/*
 * Download-check request with document id, type and optional download type; init sets its API name
 * and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 功能描述
下载检查

协议信息
API_NAME：mtop.briretec.doctor.llm.doc.download.check
版本号：1.0

 */
data class DownloadCheckInData(val docId:String, val docType:String, val downloadType:String?=null): DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.doc.download.check"
        VERSION_2 = "1.0"
    }
}
