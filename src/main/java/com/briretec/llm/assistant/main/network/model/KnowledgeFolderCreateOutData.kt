package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * 创建用户知识目录
 */
class KnowledgeFolderCreateOutData(
    val result: Boolean
) : IMTOPDataObject, Serializable{
}
