/*
 * Describes one knowledge-content entry as a list result; the class is open for subclassing and
 * Serializable for Java serialization.
 */
package com.briretec.llm.assistant.main.network.model

open class KnowledgeContentItem(
        val id: Long?,
        val docId: String?,
        val folderId: String?,
        val content: String?,
        val whetherInvalid: Boolean?,
        var title: String?,
        val type: String?,
        val icon: String? = null,
        val recordTime: String?,
        var downloadState: String?,
        var router: String? = null,
        var isTop: Int? = null,
        val operationType: String? = null,
        var renameTitle: String? = null,
        var readProgress: String? = null,
        var lastReadTime: String? = null,
        val highlightFields: Map<String, List<String>>? = null, // 高亮信息
        val folderName: String? = null,  // 文件夹名称
        val listRouter: String? = null,
        val readRouter: String? = null
        ) : java.io.Serializable{
}
