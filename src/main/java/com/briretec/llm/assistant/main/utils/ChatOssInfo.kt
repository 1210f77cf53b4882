/*
 * Immutable record of one image: its ossKey and ossUrl, width and height, status and local
 * location.
 */
package com.briretec.llm.assistant.main.utils

/**
 * Built from key, URL and size alone, it has taskStatus SUCCESS, no errorMsg and an empty
 * imgLocalPath.
 */
data class ChatOssInfo(
    val ossKey: String,
    val ossUrl: String,
    val width: Int,
    val height: Int,
    val taskStatus: String = "SUCCESS",
    val errorMsg: String? = null,

    //图片的本地路径
    val imgLocalPath: String = "",
    //图片的本地Uri
    val imgLocalUri: String? = null,
) {
}
