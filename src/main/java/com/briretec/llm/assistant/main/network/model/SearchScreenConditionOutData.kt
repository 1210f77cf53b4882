package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * 文档搜索筛选器条件结果
 */
class SearchScreenConditionOutData(
    val fullTextConditions: List<KeyValueItemData>? = null,
    var jcqTypeConditions: List<KeyValueItemData>? = null,
    val languageConditions: List<KeyValueItemData>? = null,
    val referencesConditions: List<KeyValueItemData>? = null,
    var typeConditions: List<KeyValueItemData>? = null,
    val publisherConditions: List<KeyValueItemData>? = null,
    val subjectConditions: List<KeyValueItemData>? = null,
    val researchTypeConditions: List<KeyValueItemData>? = null,
    val literatureTypeConditions: List<KeyValueItemData>? = null,
    val researchMethodConditions: List<KeyValueItemData>? = null,
    var publishDateConditions: List<KeyValueItemData>? = null,
    val nationConditions: List<KeyValueItemData>? = null,
    val casPartitionList: List<KeyValueItemData>? = null,
) : IMTOPDataObject, Serializable
