/*
 * Response model for the department query, returning a default option list and an other option
 * list; either list may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

data class UserDepartQueryOutData(
    val defaultDepartList: List<UserDepartOptionData>?,
    val otherDepartList: List<UserDepartOptionData>?
): IMTOPDataObject, Serializable {

}
