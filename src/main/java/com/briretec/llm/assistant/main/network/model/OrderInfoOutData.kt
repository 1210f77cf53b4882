/*
 * Payment order result: the status is required, while the benefit end date and success text are
 * optional.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class OrderInfoOutData(
    val orderStatus: String,
    val benefitEndDate: String? = null,
    val paySuccessShowText: String? = null,
) : IMTOPDataObject, Serializable
