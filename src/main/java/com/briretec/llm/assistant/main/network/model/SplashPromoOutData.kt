/*
 * Holds a splash promo response. Absent strings stay null and absent numbers stay 0.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject

import java.io.Serializable

/**
 * A width, height or displayDuration of 0 may simply mean the response left it out.
 */
data class SplashPromoOutData(
    val imageUrl:String? = null,
    val type:String? = null,
    val width:Int = 0,
    val height:Int = 0,
    val bgColor:String? = null,
    val outlink:String? = null,
    val expireTime:String? = null,
    val activityId:String? = null,
    val displayDuration: Int = 0
): IMTOPDataObject, Serializable
