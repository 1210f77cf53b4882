/*
 * Upload result holding an OSS key, a file status, and an optional error code and message.
 */
package com.briretec.llm.assistant.main.network.model

class UploadResulData(
    val ossKey: String? = null,
    val fileStatus: String? = null,
    val errorCode: String? = null,
    val errorMsg: String? = null,
) {

}
