/*
 * Mtop response holding a nullable list of activity items, each carrying content.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class UserActivityInfoOutData(
    val activeList: List<UserActivityInfoItem>? = null
): IMTOPDataObject, Serializable {

}
