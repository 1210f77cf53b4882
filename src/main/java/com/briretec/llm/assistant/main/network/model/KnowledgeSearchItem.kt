package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

/**
 * 单个搜索结果项
 */
class KnowledgeSearchItem(
    val id: String?,
    val docId: String?,
    val title: String?,
    val renameTitle: String?,
    val titleEN: String?,
    val originalLang: String?,
    val type: String?,
    val content: String?,
    val highlightFields: Map<String, List<String>>?,
    val folderId: String?,
    val folderName: String?,
    val recordTime: String?,
    val downloadState: String?,
    val readProgress: String?,
    val lastReadTime: String?,
    val operationType: String?,
    val readRouter: String?,
    val listRouter: String?,
    val isTop: Int?,
    val icon: String?
) : Serializable {

    /**
     * 转换为 KnowledgeContentItem，id 转为 Long，无法转换时为 null
     */
    fun toKnowledgeContentItem(): KnowledgeContentItem {
        // readRouter fills both readRouter and router. An id of "42" becomes 42L, while
        // non-numeric or out-of-range text becomes null.
        return KnowledgeContentItem(
            id = id?.toLongOrNull(),
            docId = docId,
            folderId = folderId,
            content = content,
            whetherInvalid = null,
            title = this.title,
            type = type,
            icon = icon,
            recordTime = recordTime,
            downloadState = downloadState,
            readRouter = readRouter,
            isTop = isTop,
            operationType = operationType,
            renameTitle = renameTitle,
            readProgress = readProgress,
            lastReadTime = lastReadTime,
            highlightFields = highlightFields,
            folderName = folderName,
            listRouter = listRouter,
            router = readRouter
        )
    }
}
