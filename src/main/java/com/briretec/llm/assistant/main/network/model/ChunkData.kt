package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

// 文献的chunkData数据
class ChunkData(
    var originalContent:String?,
    var citations:Map<String, Map<String, List<ChatChunk>>>?
): IMTOPDataObject, Serializable
