/*
 * Model of one chat query and answer, with its time, message id and attached image info.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject

class ChatResultListData(
    val messageId:String? = null,
    val qaTime:String? = null,
    val answer:String? = null,
    val query:String? = null,
    val ossInfoList: List<ChatImageInfo>? = null,
    var isLatestData:Boolean? = false
): IMTOPDataObject
