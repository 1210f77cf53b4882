/*
 * Response with a whetherLimit flag and a nullable knowledgeList whose elements are typed only as
 * Any.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class KnowledgeDownLoadingOutData(
    val whetherLimit: Boolean,
    val knowledgeList: List<Any>?
) : IMTOPDataObject, Serializable{
}
