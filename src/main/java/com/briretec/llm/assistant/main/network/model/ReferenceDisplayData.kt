/*
 * Display details for a reference source, all nullable, with priority kept as text.
 */
package com.briretec.llm.assistant.main.network.model

data class ReferenceDisplayData(
    // 来源名称
    val displayName: String? = null,
    // 来源icon URL
    val logoUrl: String? = null,
    // 展示顺序
    val displayPriority: String? = null,
)
