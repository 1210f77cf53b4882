/*
 * Response of the asr token call: a token and its expire time, both nullable.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

data class AsrTokenOutData(
    val token: String? = null,
    val expireTime: Long? = null
) : IMTOPDataObject, Serializable
