/*
 * Folder record in which only folderId and folderName are fixed; the rest are mutable, and
 * folderType defaults to "USER".
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

data class KnowledgeFolderItem(
    val folderId: String,
    val folderName: String,
    var lastUpdateTime: String?,
    var fileCount: Int?,
    var folderType: String = "USER",
    var folderFlag: String? = null
) : Serializable{

}
