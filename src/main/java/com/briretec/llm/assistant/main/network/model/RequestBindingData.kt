/*
 * Carries a start key and an end key as a serializable MTOP data object.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class RequestBindingData(
    val startKey: String,
    val endKey: String
) : IMTOPDataObject, Serializable {
}
