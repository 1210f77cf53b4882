/*
 * Wraps a single boolean result as a serializable MTOP data object.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ResponseOutData(
    val result: Boolean
) : IMTOPDataObject, Serializable {
}
