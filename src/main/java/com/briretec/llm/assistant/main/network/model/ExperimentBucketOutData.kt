/*
 * Response listing a page's experiment assignments and page names, with every field nullable and
 * null by default.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class ExperimentBucketOutData(
    val pageId: String? = null,
    val experiments: List<ExperimentItem>? = null,
    val pageNames: List<String>? = null
) : IMTOPDataObject, Serializable
