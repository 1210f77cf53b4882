package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

// 文献的引用list
class ChunkInfoData(
    val id: String?,
    val caption: String?,
    val publisherIcon:String?,
    val imageUrl:String?,
    val width: Int,
    val height: Int,
    val licenseText:String?,
    val docId:String?,
    val bbox:List<Int>?,
    val bboxPageIndex:String?,
    val bboxDocOssKey:String?
): IMTOPDataObject, Serializable{


}
