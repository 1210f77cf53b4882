/*
 * Serializable department option with a name, a value, a sort order, an optional icon and a
 * read-only flag.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

data class UserDepartOptionData(
        val name :String?,
        val value: String?,
        val sort: Int?,
        val icon: String? = null,
        val readOnly: Boolean = false,
) : Serializable {

}
