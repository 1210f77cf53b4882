/*
 * Response that wraps the payment options as a non-nullable list of PayMethodItem.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class PayMethodOutData(
    val result: List<PayMethodItem>,
) : IMTOPDataObject, Serializable
