/*
 * Response with the session id and its message ids, plus failure info for when selecting all
 * fails.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ChatMessageIdsOutData(
    val sessionId: String? = null,
    val messageIds: List<String>? = null,
    val selectAllFailInfo: String? = null,
) : IMTOPDataObject, Serializable
