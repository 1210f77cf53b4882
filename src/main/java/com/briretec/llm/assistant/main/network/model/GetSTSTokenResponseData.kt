/*
 * Holds the upload target: bucket, credentials, directory, endpoint, region and file name, all of
 * them non-null.
 */
package com.briretec.llm.assistant.main.network.model

data class GetSTSTokenResponseData(
    val bucketName: String,
    val credentials: Credentials,
    val dir: String,
    val endpoint: String,
    val region: String,
    val fileName: String
)
