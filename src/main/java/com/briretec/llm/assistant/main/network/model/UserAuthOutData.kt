/*
 * Response model for the auth call, holding only a boolean result flag.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class UserAuthOutData(_result: Boolean) : IMTOPDataObject, Serializable {
    val result :Boolean = _result
}
