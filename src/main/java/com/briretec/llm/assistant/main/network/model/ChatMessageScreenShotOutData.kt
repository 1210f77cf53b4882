/*
 * Response model carrying a session id and its list of chat results.
 */
package com.briretec.llm.assistant.main.network.model

class ChatMessageScreenShotOutData(
    val sessionId:String? = null,
    val resultList:List<ChatResultListData>? = null
): BaseOutData()
