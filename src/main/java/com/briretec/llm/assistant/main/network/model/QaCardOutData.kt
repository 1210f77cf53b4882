/*
 * QA card response with an image url, its size, an outbound link and a type; width defaults to
 * zero.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class QaCardOutData(
    val url: String? = null,
    val width: Int = 0,
    val height: Int,
    val outlink: String?,
    val type:String?
) : IMTOPDataObject, Serializable
