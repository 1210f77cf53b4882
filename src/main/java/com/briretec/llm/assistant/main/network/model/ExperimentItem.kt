package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

/**
 * 实验项
 */
data class ExperimentItem(
    /** 实验ID */
    val experimentId: String? = null,
    /** 实验组ID */
    val bucketId: String? = null,
    /** 组标签 */
    val groupName: String? = null,
    /** 实验层 */
    val layer: String? = null
) : Serializable
