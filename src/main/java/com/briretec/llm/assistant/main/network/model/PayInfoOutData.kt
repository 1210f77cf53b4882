/*
 * Payment response with order numbers and a pay info string, each nullable with a null default.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class PayInfoOutData(
    val payOrderNo: String? = null,
    val bizOrderId: String? = null,
    val payInfo: String? = null,
) : IMTOPDataObject, Serializable
