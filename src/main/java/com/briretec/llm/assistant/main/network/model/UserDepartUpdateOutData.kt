/*
 * Response model for the department update call; result is false when no value is supplied.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class UserDepartUpdateOutData(_result:Boolean = false) : IMTOPDataObject, Serializable{
    val result = _result
}
