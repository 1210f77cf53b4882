/*
 * Holds share content returned by a service call. Every field is optional, so an absent value
 * stays null, or 0 for timestamp.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * Serialization only succeeds when wechatShareInfo is null or its class is also Serializable.
 */
data class ShareInfoOutData(
    val picUrl: String? = null,
    val title: String? = null,
    val desc: String? = null,
    val url: String? = null,
    val thumbUrl: String? = null,
    val scene: String? = null,
    val timestamp: Long = 0,
    val copyText: String? = null,
    val originUrl: String? = null,
    val miniAppPath: String? = null,
    val shareId: String? = null,
    val wechatShareInfo: WechatShareInfo? = null
) : IMTOPDataObject, Serializable
