package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * PDF Report Upload InData
 *
 * @param ossKey - OSS key of the uploaded PDF file
 * @param articleTitle - Title of the PDF report
 * @param docType - Type of document (USER_PDF by default)
 * @param folderId - ID of the target folder
 * @param path - Path of the document
 */
data class UploadPdfInData(
    val ossKey: String,
    val articleTitle: String,
    val fileSize: Long,
    val docType: String = ArticleType.USER_PDF.value,
    val folderId: String? = null,
    val path: String? = null
): DianApiInData() {
    /**
     * Runs on every construction, including copy(), so copies keep the same API name and version.
     */
    init {
        // 设置API名字
        API_NAME = "mtop.briretec.doctor.llm.user.article.analysis.save"
        // 设置API版本
        VERSION_2 = "1.0"
    }
}
