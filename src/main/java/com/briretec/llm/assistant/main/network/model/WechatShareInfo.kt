/*
 * Share payload with an optional title, description and thumbnail URL, all defaulting to null so
 * any of them may be left out.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

 data class WechatShareInfo(
    val title: String? = null,
    val desc: String? = null,
    val thumbUrl: String? = null
): IMTOPDataObject, Serializable
